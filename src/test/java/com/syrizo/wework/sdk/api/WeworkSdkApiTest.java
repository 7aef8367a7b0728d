/*
 * Exercises each SDK API wrapper end to end against the WeWork-style HTTP API configured for the
 * test context, one test per area: tokens, error mapping, agents and messages, departments, users,
 * JS-SDK tickets and signing, schedules, external contacts, behaviour statistics, corp tags and
 * welcome materials. Before every test, signIn fetches a fresh access token from the configured
 * corp id and secret, and each later call passes that token. Failure paths go through errcode,
 * which expects a WeworkException and hands back its numeric code. Names a test creates carry a
 * random suffix so repeated runs against the same server do not collide, and times are built from
 * one epoch-second snapshot.
 */
package com.syrizo.wework.sdk.api;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.catchThrowableOfType;
import static org.assertj.core.api.Assertions.tuple;

import com.syrizo.wework.sdk.api.external.ExternalContactApi;
import com.syrizo.wework.sdk.api.external.ExternalStatisticApi;
import com.syrizo.wework.sdk.api.external.ExternalTagApi;
import com.syrizo.wework.sdk.api.external.JoinGroupMaterialApi;
import com.syrizo.wework.sdk.api.req.AddScheduleReq;
import com.syrizo.wework.sdk.api.req.DelScheduleReq;
import com.syrizo.wework.sdk.api.req.UpdateScheduleReq;
import com.syrizo.wework.sdk.entity.ErrorCode;
import com.syrizo.wework.sdk.entity.agent.Agent;
import com.syrizo.wework.sdk.entity.agent.AgentMsgBase;
import com.syrizo.wework.sdk.entity.agent.AllowUser;
import com.syrizo.wework.sdk.entity.agent.SetAgentParams;
import com.syrizo.wework.sdk.entity.agent.msg.MiniProgramMsg;
import com.syrizo.wework.sdk.entity.agent.msg.MpNewMsg;
import com.syrizo.wework.sdk.entity.agent.msg.TaskCardMsg;
import com.syrizo.wework.sdk.entity.agent.msg.TextCardMsg;
import com.syrizo.wework.sdk.entity.calendar.Schedule;
import com.syrizo.wework.sdk.entity.contact.department.Department;
import com.syrizo.wework.sdk.entity.contact.user.UserInfo;
import com.syrizo.wework.sdk.entity.contact.user.UserSimpleInfo;
import com.syrizo.wework.sdk.entity.external.contact.ExternalContactDetailList;
import com.syrizo.wework.sdk.entity.external.contact.ExternalContactRemark;
import com.syrizo.wework.sdk.entity.external.contact.FollowUser;
import com.syrizo.wework.sdk.entity.external.croptag.AddCorpTagParams;
import com.syrizo.wework.sdk.entity.external.croptag.CorpTag;
import com.syrizo.wework.sdk.entity.external.croptag.CorpTagGroup;
import com.syrizo.wework.sdk.entity.external.croptag.MarkTagParams;
import com.syrizo.wework.sdk.entity.external.croptag.UpdateCorpTagParams;
import com.syrizo.wework.sdk.entity.external.joinGroupMaterial.AddMaterialParams;
import com.syrizo.wework.sdk.entity.external.joinGroupMaterial.MaterialInfo;
import com.syrizo.wework.sdk.entity.external.joinGroupMaterial.UpdateMaterialParams;
import com.syrizo.wework.sdk.entity.external.statistic.BehaviorData;
import com.syrizo.wework.sdk.entity.external.statistic.UserBehaviorParams;
import com.syrizo.wework.sdk.entity.jssdk.JsSignReq;
import com.syrizo.wework.sdk.entity.jssdk.JsSignResp;
import com.syrizo.wework.sdk.entity.msg.MiniProgramNotice;
import com.syrizo.wework.sdk.entity.msg.MpArticle;
import com.syrizo.wework.sdk.entity.msg.TaskCard;
import com.syrizo.wework.sdk.entity.msg.TextCard;
import com.syrizo.wework.sdk.exception.WeworkException;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.assertj.core.api.ThrowableAssert.ThrowingCallable;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;

/** The SDK's jobs against the stand-in WeWork API that starts with the program. */
@SpringBootTest
class WeworkSdkApiTest {

    /**
     * User id the server's fixtures revolve around: the tests expect it to be the only allowed
     * user of AGENT, the only member of department 1, and the owner of the external contacts used
     * below.
     */
    private static final String USER = "zhangsan";
    /**
     * Agent id that is read, updated and used as the sender; the to helper stamps it on every
     * message.
     */
    private static final int AGENT = 1000002;

    @Autowired
    private AccessTokenApi accessTokenApi;
    @Autowired
    private AgentApi agentApi;
    @Autowired
    private DepartmentApi departmentApi;
    @Autowired
    private UserApi userApi;
    @Autowired
    private JsSdkApi jsSdkApi;
    @Autowired
    private ScheduleApi scheduleApi;
    @Autowired
    private ExternalContactApi contactApi;
    @Autowired
    private ExternalStatisticApi statisticApi;
    @Autowired
    private ExternalTagApi tagApi;
    @Autowired
    private JoinGroupMaterialApi materialApi;

    /**
     * Credentials for the token call; the first test also checks that a different secret is
     * refused.
     */
    @Value("${qyapi.stub.corp-id}")
    private String corpId;
    @Value("${qyapi.stub.corp-secret}")
    private String corpSecret;

    /**
     * Eight random characters appended to created names. JUnit 5 makes a new instance per test
     * method by default, so each test gets its own suffix and its own now.
     */
    private final String suffix = UUID.randomUUID().toString().substring(0, 8);
    /**
     * Current time in whole seconds, the unit the schedule and statistic fields are given in; for
     * example now + 3600 is one hour ahead.
     */
    private final long now = System.currentTimeMillis() / 1000;
    private String token;

    @BeforeEach
    void signIn() {
        // Re-fetched before each test because the field lives on a fresh instance; every API call
        // below passes it.
        token = accessTokenApi.getAccessToken(corpId, corpSecret).getAccessToken();
    }

    private static int errcode(ThrowingCallable call) {
        // Requires the call to fail with WeworkException and returns the code it carries, so each
        // failure check reduces to comparing one number.
        return catchThrowableOfType(call, WeworkException.class).getErrorCode();
    }

    @Test
    void accessTokenNeedsTheCorpSecretAndEveryCallTheToken() {
        // A valid secret yields a token that lives 7200 seconds; a wrong secret fails with 40001
        // and the exact message asserted next, and any call made with an unknown token fails with
        // 40014.
        assertThat(accessTokenApi.getAccessToken(corpId, corpSecret).getExpiresIn()).isEqualTo(7200);
        WeworkException wrong = catchThrowableOfType(() -> accessTokenApi.getAccessToken(corpId, "wrong"), WeworkException.class);
        assertThat(wrong.getErrorCode()).isEqualTo(40001);
        assertThat(wrong.getErrorMsg()).isEqualTo("不合法的secret参数");
        assertThat(errcode(() -> agentApi.getAgentList("not-a-token"))).isEqualTo(40014);
    }

    @Test
    void errorTextIsTheBundlesElseTheResponses() {
        // A fresh ErrorCode counts as success, so isSuccess returns true without throwing. For a
        // non-zero code it throws: for 99999 the exception keeps the server's errMsg, but for
        // 60003 it carries the message the exception maps that code to, even though errMsg still
        // says from server.
        ErrorCode result = new ErrorCode();
        assertThat(WeworkException.isSuccess(result)).isTrue();
        result.setErrCode(99999);
        result.setErrMsg("from server");
        assertThat(catchThrowableOfType(() -> WeworkException.isSuccess(result), WeworkException.class).getErrorMsg())
                .isEqualTo("from server");
        result.setErrCode(60003);
        assertThat(catchThrowableOfType(() -> WeworkException.isSuccess(result), WeworkException.class).getErrorMsg())
                .isEqualTo("部门不存在");
    }

    /**
     * Fills the fields every agent message needs (recipient, msgtype and agent id) and returns the
     * same object typed as its subclass so the caller can go on setting the body. It changes msg
     * in place, so passing an existing message, as done with card at the end, overwrites that
     * message's recipient.
     */
    private static <T extends AgentMsgBase> T to(String toUser, String type, T msg) {
        msg.setToUser(toUser);
        msg.setMsgType(type);
        msg.setAgentId(AGENT);
        return msg;
    }

    @Test
    void agentIsReadSetAndSendsMessages() {
        Agent agent = agentApi.getAgent(token, AGENT);
        // Reading the agent returns its allowed users, and the agent list includes the same id.
        assertThat(agent.getAllowUserInfos().getUserList()).extracting(AllowUser::getUserid).containsExactly(USER);
        assertThat(agentApi.getAgentList(token).getAgentList()).extracting(Agent::getAgentId).contains(AGENT);
        // Only the agent id and description are set; the following check shows the name read
        // earlier survives, so fields left null are not cleared.
        SetAgentParams set = new SetAgentParams();
        set.setAgentId(AGENT);
        set.setDescription("desc " + suffix);
        agentApi.setAgent(token, set);
        assertThat(agentApi.getAgent(token, AGENT)).extracting(Agent::getDescription, Agent::getName)
                .containsExactly(set.getDescription(), agent.getName());

        TextCardMsg card = to(USER, "textcard", new TextCardMsg());
        card.setTextCard(new TextCard());
        card.getTextCard().setTitle("通知");
        // The news message goes to a |-separated pair of recipients, so the server accepts USER
        // and reports nobody back as invalid instead of failing the whole send.
        MpNewMsg news = to(USER + "|nobody", "mpnews", new MpNewMsg());
        news.setMpNews(new MpNewMsg.MpNew());
        news.getMpNews().setArticles(List.of(new MpArticle()));
        MiniProgramMsg mini = to(USER, "miniprogram_notice", new MiniProgramMsg());
        mini.setMiniProgramNotice(new MiniProgramNotice());
        TaskCardMsg task = to(USER, "interactive_taskcard", new TaskCardMsg());
        task.setTaskCard(new TaskCard());
        // Sent in order, so the invalid-user strings line up with card, news, mini and task: empty
        // for the three with valid recipients and nobody for the news message.
        assertThat(Stream.of(card, news, mini, task).map(m -> agentApi.sendMsg(token, m).getInvalidUser()))
                .containsExactly("", "nobody", "", "");
        // With no valid recipient at all the send is refused outright with 81013 rather than
        // returning an invalid-user list.
        assertThat(errcode(() -> agentApi.sendMsg(token, to("nobody", "textcard", card)))).isEqualTo(81013);
    }

    /**
     * Builds a department with any of id, name and parent left null: create gets a null id so the
     * server assigns one, and update gets a null parent, which the later check shows leaves the
     * parent unchanged.
     */
    private Department department(Integer id, String name, Integer parentId) {
        Department d = new Department();
        d.setId(id);
        d.setName(name);
        d.setParentId(parentId);
        return d;
    }

    @Test
    void departmentsAreCreatedUpdatedListedAndDeleted() {
        // A parent under department 1 and a child under it, both named with the suffix so the
        // listing below can match them exactly.
        Integer id = departmentApi.create(token, department(null, "销售部" + suffix, 1));
        Integer childId = departmentApi.create(token, department(null, "华东" + suffix, id));
        departmentApi.update(token, department(id, "销售一部" + suffix, null));
        // Listing by id returns that department first, then its subdepartments, which is why the
        // renamed parent precedes the child and still has parent 1.
        List<Department> branch = departmentApi.list(token, id);
        assertThat(branch).extracting(Department::getName).containsExactly("销售一部" + suffix, "华东" + suffix);
        assertThat(branch.get(0).getParentId()).isEqualTo(1);
        // An id of 0 and a null id list the same whole tree, which must hold more than department
        // 1 and the two new ones together minus one, that is at least three entries.
        assertThat(departmentApi.list(token, 0)).isEqualTo(departmentApi.list(token, null)).hasSizeGreaterThan(2);

        // A department that still has a child cannot be deleted (60006), so the child goes first;
        // once both are gone, neither appears in the full list and listing the parent's id fails
        // with 60003.
        assertThat(errcode(() -> departmentApi.delete(token, id))).isEqualTo(60006);
        departmentApi.delete(token, childId);
        departmentApi.delete(token, id);
        assertThat(departmentApi.list(token, null)).extracting(Department::getId).doesNotContain(id, childId);
        assertThat(errcode(() -> departmentApi.list(token, id))).isEqualTo(60003);
    }

    @Test
    void usersAreReadByIdAndByDepartment() {
        // The fixture user belongs to department 1 only, and both list calls for department 1
        // return exactly that user, the full list with the same mobile as the single read.
        UserInfo user = userApi.get(token, USER);
        assertThat(user.getName()).isEqualTo("张三");
        assertThat(user.getDepartment()).containsExactly(1);
        assertThat(userApi.simpleList(token, 1, null)).extracting(UserSimpleInfo::getUserid).containsExactly(USER);
        assertThat(userApi.list(token, 1, 1)).extracting(UserInfo::getMobile).containsExactly(user.getMobile());
        // An unknown user id fails with 60111.
        assertThat(errcode(() -> userApi.get(token, "nobody"))).isEqualTo(60111);
    }

    @Test
    void ticketsAreFetchedAndPagesSigned() {
        // The agent ticket is non-blank, differs from the jsapi ticket, and equals the ticket
        // fetched by type agent_config, so getAgentTicket and getTicketByType with that type
        // return the same ticket.
        String agentTicket = jsSdkApi.getAgentTicket(token).getTicket();
        assertThat(agentTicket).isNotBlank().isNotEqualTo(jsSdkApi.getJsapiTicket(token).getTicket())
                .isEqualTo(jsSdkApi.getTicketByType(token, "agent_config").getTicket());

        // the example of the JS-SDK signature documentation
        JsSignReq req = new JsSignReq();
        req.setUrl("http://mp.weixin.qq.com?params=value");
        req.setNonceStr("Wm7TSDESe0fffzgH");
        req.setTimestamp("1414587457");
        // signature takes no access token: it works only from the request and the ticket string,
        // and must echo the nonce and timestamp unchanged beside the computed signature.
        JsSignResp sign = jsSdkApi.signature(req,
                "sM4AOVdWfPE4DxkXGEs8VMCPGGVi4C3VM0P37wVUCFvkVAy_90u5h9nbSlYy3-Sl-HhTdfl2fzFy1AOcHKP7qg");
        assertThat(sign).extracting(JsSignResp::getSignature, JsSignResp::getNonceStr, JsSignResp::getTimestamp)
                .containsExactly("0f9de62fce790f9a083d5c99e95740ceb90c27ed", "Wm7TSDESe0fffzgH", "1414587457");
    }

    @Test
    void schedulesAreAddedUpdatedAndDeleted() {
        // A meeting from one to two hours ahead; with now = 1000 it runs from 4600 to 8200, the
        // bounds the update below is judged against.
        Schedule schedule = new Schedule();
        schedule.setOrganizer(USER);
        schedule.setStartTime(now + 3600);
        schedule.setEndTime(now + 7200);
        schedule.setSummary("周会");
        AddScheduleReq add = new AddScheduleReq();
        add.setSchedule(schedule);
        String id = scheduleApi.addSchedule(token, add).getScheduleId();

        // The update carries only the schedule id and a new end time. An end at now + 1800 would
        // fall before the start at now + 3600 and is refused with 40058; now + 5400 lies after the
        // start and returns errcode 0.
        UpdateScheduleReq update = new UpdateScheduleReq();
        update.setSchedule(new Schedule());
        update.getSchedule().setScheduleId(id);
        update.getSchedule().setEndTime(now + 1800);
        assertThat(errcode(() -> scheduleApi.updateSchedule(token, update))).isEqualTo(40058);
        update.getSchedule().setEndTime(now + 5400);
        assertThat(scheduleApi.updateSchedule(token, update).getErrCode()).isZero();

        // The first delete succeeds, so a second delete of the same id finds nothing and fails
        // with 40058.
        DelScheduleReq del = new DelScheduleReq();
        del.setScheduleId(id);
        scheduleApi.delSchedule(token, del);
        assertThat(errcode(() -> scheduleApi.delSchedule(token, del))).isEqualTo(40058);
    }

    @Test
    void externalContactsAreListedReadAndRemarked() {
        // The id list sets the order the detail pages must reproduce: the first page is limited to
        // one entry, the second uses its cursor with a limit of 100, their concatenation must
        // equal the ids exactly, and an empty cursor marks the last page.
        List<String> ids = contactApi.list(token, USER);
        assertThat(ids).contains("wmStubContact01", "wmStubContact02");
        ExternalContactDetailList first = contactApi.getDetailList(token, USER, null, 1);
        ExternalContactDetailList rest = contactApi.getDetailList(token, USER, first.getNextCursor(), 100);
        assertThat(Stream.concat(first.getExternalContactList().stream(), rest.getExternalContactList().stream())
                .map(c -> c.getExternalContact().getExternalUserId())).containsExactlyElementsOf(ids);
        assertThat(rest.getNextCursor()).isEmpty();

        // The remark is written twice on the same contact. The second call sets the remark to null
        // and the mobiles to an empty list, and the later checks show a null remark leaves the
        // stored one in place while an empty list clears the mobiles.
        ExternalContactRemark remark = new ExternalContactRemark();
        remark.setUserid(USER);
        remark.setExternalUserId("wmStubContact02");
        remark.setRemark("王总" + suffix);
        remark.setRemarkMobiles(List.of("13900000000"));
        contactApi.remark(token, remark);
        remark.setRemark(null);
        remark.setRemarkMobiles(List.of());
        contactApi.remark(token, remark);
        // The contact's first follow user is taken to be USER, the one whose remark was just set.
        FollowUser follow = contactApi.getDetail(token, "wmStubContact02", null).getFollowUserList().get(0);
        assertThat(follow.getRemark()).isEqualTo("王总" + suffix);
        assertThat(follow.getRemarkMobiles()).isEmpty();
        // An unknown external user id fails with 40096.
        assertThat(errcode(() -> contactApi.getDetail(token, "wmNobody", null))).isEqualTo(40096);
    }

    @Test
    void behaviourDataCountsEachDaysNewContacts() {
        // A window from three days back to now is expected to give four daily entries whose
        // new-contact counts sum to USER's number of external contacts; moving the start to 31
        // days back makes the window too wide and it is refused with 40058.
        UserBehaviorParams params = new UserBehaviorParams();
        params.setUserid(List.of(USER));
        params.setStartTime(now - 3 * 86400);
        params.setEndTime(now);
        List<BehaviorData> days = statisticApi.getUserBehaviorData(token, params);
        assertThat(days).hasSize(4);
        assertThat(days.stream().mapToInt(BehaviorData::getNewContactCnt).sum()).isEqualTo(contactApi.list(token, USER).size());
        params.setStartTime(now - 31 * 86400);
        assertThat(errcode(() -> statisticApi.getUserBehaviorData(token, params))).isEqualTo(40058);
    }

    /**
     * Builds an add request for a group name with one tag per name, in the given order, leaving
     * ids for the server to assign.
     */
    private static AddCorpTagParams tags(String groupName, String... names) {
        AddCorpTagParams add = new AddCorpTagParams();
        add.setGroupName(groupName);
        add.setTags(Stream.of(names).map(n -> {
            CorpTag tag = new CorpTag();
            tag.setName(n);
            return tag;
        }).collect(Collectors.toList()));
        return add;
    }

    @Test
    void corpTagsAreAddedEditedMarkedAndDeleted() {
        String groupName = "客户等级" + suffix;
        // The server keeps the tag order of the request, so index 0 is the VIP tag.
        CorpTagGroup group = tagApi.add(token, tags(groupName, "VIP", "普通")).getTagGroup();
        String vip = group.getTags().get(0).getId();
        // Adding to an existing group name reuses that group and appends the new tag, while adding
        // a name already in the group fails with 40071.
        assertThat(tagApi.add(token, tags(groupName, "潜在")).getTagGroup().getGroupId()).isEqualTo(group.getGroupId());
        assertThat(errcode(() -> tagApi.add(token, tags(groupName, "VIP")))).isEqualTo(40071);
        UpdateCorpTagParams edit = new UpdateCorpTagParams();
        edit.setId(vip);
        edit.setName("重要客户");
        tagApi.update(token, edit);
        // After the rename, the group's tags read in creation order with the new name first;
        // listing by tag id returns just that one tag.
        assertThat(tagApi.list(token, null, null)).filteredOn(g -> g.getGroupId().equals(group.getGroupId()))
                .flatExtracting(CorpTagGroup::getTags).extracting(CorpTag::getName).containsExactly("重要客户", "普通", "潜在");
        assertThat(tagApi.list(token, null, List.of(vip))).flatExtracting(CorpTagGroup::getTags).extracting(CorpTag::getId)
                .containsExactly(vip);

        // Marking the contact makes the tag show on its follow user under its current name and
        // group name.
        MarkTagParams mark = new MarkTagParams();
        mark.setUserid(USER);
        mark.setExternalUserId("wmStubContact01");
        mark.setAddTag(List.of(vip));
        tagApi.markTag(token, mark);
        assertThat(contactApi.getDetail(token, "wmStubContact01", null).getFollowUserList().get(0).getTags())
                .extracting(FollowUser.Tag::getTagName, FollowUser.Tag::getGroupName).contains(tuple("重要客户", groupName));
        // Deleting the tag by id also removes it from the contact, and marking again with the
        // deleted id fails with 40068.
        tagApi.delete(token, null, List.of(vip));
        assertThat(contactApi.getDetail(token, "wmStubContact01", null).getFollowUserList().get(0).getTags())
                .extracting(FollowUser.Tag::getTagId).doesNotContain(vip);
        assertThat(errcode(() -> tagApi.markTag(token, mark))).isEqualTo(40068);
        // Deleting by group id removes the whole group, so listing that id returns no groups.
        tagApi.delete(token, List.of(group.getGroupId()), null);
        assertThat(tagApi.list(token, List.of(group.getGroupId()), null)).isEmpty();
    }

    @Test
    void welcomeMaterialsAreAddedEditedReadAndDeleted() {
        AddMaterialParams add = new AddMaterialParams();
        // A request with neither text nor attachment is refused with 40058.
        assertThat(errcode(() -> materialApi.add(token, add))).isEqualTo(40058);
        add.setText(new MaterialInfo.Text());
        add.getText().setContent("欢迎入群");
        add.setLink(new MaterialInfo.Link());
        add.getLink().setUrl("http://127.0.0.1/welcome");
        String id = materialApi.add(token, add).getTemplateId();
        // The update sets only the text; the get after it still shows the link from the add, so
        // fields left unset keep their stored values.
        UpdateMaterialParams update = new UpdateMaterialParams();
        update.setTemplateId(id);
        update.setText(new MaterialInfo.Text());
        update.getText().setContent("欢迎新朋友");
        materialApi.update(token, update);
        MaterialInfo info = materialApi.get(token, id);
        assertThat(info.getText().getContent()).isEqualTo("欢迎新朋友");
        assertThat(info.getLink().getUrl()).isEqualTo("http://127.0.0.1/welcome");
        materialApi.delete(token, id);
        // After delete, reading the same template id fails with 40058.
        assertThat(errcode(() -> materialApi.get(token, id))).isEqualTo(40058);
    }
}
