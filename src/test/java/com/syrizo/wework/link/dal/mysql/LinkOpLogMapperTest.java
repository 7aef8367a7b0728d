/*
 * Drives the link services and checks what their mappers write and read back. Before each test a
 * device row is inserted for a random account, which makes that account count as connected. Each
 * test also gets its own random biz id, so rows from other runs do not match. The tests cover
 * three flows. A room create is logged with its request body. A daily create limit from the
 * settings table is lowered by the day's commands. A batch push queues one log per message until
 * its task is cancelled.
 */
package com.syrizo.wework.link.dal.mysql;

import static org.assertj.core.api.Assertions.assertThat;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.syrizo.wework.link.common_dto.dto.BaseResponse;
import com.syrizo.wework.link.common_dto.dto.ResponseCodeType;
import com.syrizo.wework.link.common_dto.enums.LinkOpType;
import com.syrizo.wework.link.common_dto.enums.OpPlatform;
import com.syrizo.wework.link.common_dto.enums.OpType;
import com.syrizo.wework.link.dal.mysql.entity.LinkOpLog;
import com.syrizo.wework.link.dal.mysql.entity.Setting;
import com.syrizo.wework.link.dal.mysql.entity.WeworkDevice;
import com.syrizo.wework.link.dal.mysql.mapper.LinkOpLogMapper;
import com.syrizo.wework.link.dal.mysql.mapper.SettingMapper;
import com.syrizo.wework.link.dal.mysql.mapper.WeworkDeviceMapper;
import com.syrizo.wework.link.service.ConversationService;
import com.syrizo.wework.link.service.MessageService;
import com.syrizo.wework.link.service.OperateService;
import com.syrizo.wework.link.service.conversation.request.CreateRoomAndRenameReq;
import com.syrizo.wework.link.service.operate.request.WeworkRuleDataReq;
import com.syrizo.wework.link.service.push.request.BaseSendReq;
import com.syrizo.wework.link.service.push.request.BatchPushMessageReq;
import com.syrizo.wework.link.service.push.request.SendTextReq;
import com.syrizo.wework.link.service.request.WeworkOpRuleDataDto;

import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class LinkOpLogMapperTest {

    @Autowired
    private ConversationService conversationService;

    @Autowired
    private MessageService messageService;

    @Autowired
    private OperateService operateService;

    @Autowired
    private LinkOpLogMapper linkOpLogMapper;

    @Autowired
    private WeworkDeviceMapper weworkDeviceMapper;

    @Autowired
    private SettingMapper settingMapper;

    /**
     * A fresh value per test, since JUnit makes a new instance for each test method; drawn from
     * 1,000,000 up to Long.MAX_VALUE.
     */
    private final long bizId = ThreadLocalRandom.current().nextLong(1_000_000, Long.MAX_VALUE);

    private final String weworkId = "ww" + UUID.randomUUID();

    /**
     * Without this row the account is offline, as the "offline" prefixed id below shows.
     */
    @BeforeEach
    void connectDevice() {
        WeworkDevice device = new WeworkDevice();
        device.setWeworkId(weworkId);
        device.setImei("imei-" + weworkId);
        device.setToken("token-" + weworkId);
        device.setBizId(bizId);
        weworkDeviceMapper.insertSelective(device);
    }

    /**
     * Takes the account id as a parameter so the same request can be sent for an account with no
     * device row.
     */
    private CreateRoomAndRenameReq createRoomReq(String weworkId) {
        CreateRoomAndRenameReq req = new CreateRoomAndRenameReq();
        req.setBizId(bizId);
        req.setCorpId("corp1");
        req.setWeworkId(weworkId);
        req.setRoomName("room one");
        req.setOpPlatform(OpPlatform.logic.getType());
        req.setControl(true);
        return req;
    }

    @Test
    void createRoomIsLoggedAndReadBackByRequestId() {
        // The device can be found both by its IMEI and by its token.
        assertThat(weworkDeviceMapper.selectDeviceByImei("imei-" + weworkId).getWeworkId()).isEqualTo(weworkId);
        assertThat(weworkDeviceMapper.selectDeviceByToken("token-" + weworkId).getWeworkId()).isEqualTo(weworkId);

        BaseResponse<?> resp = conversationService.createRoomAndRename(createRoomReq(weworkId));
        assertThat(resp.getCode()).isEqualTo(ResponseCodeType.SUCCESS.getCode());
        // queryByRequestId returns the logged request body; selectByRequestId returns the row
        // without it, as the null check shows.
        LinkOpLog log = linkOpLogMapper.queryByRequestId(resp.getRequestId());
        assertThat(log.getWeworkId()).isEqualTo(weworkId);
        assertThat(log.getRequestBody()).contains("room one");
        assertThat(linkOpLogMapper.selectByRequestId(resp.getRequestId()).getRequestBody()).isNull();

        // An account with no device row is answered with WeworkOffline.
        assertThat(conversationService.createRoomAndRename(createRoomReq("offline" + weworkId)).getCode())
                .isEqualTo(ResponseCodeType.WeworkOffline.getCode());
        CreateRoomAndRenameReq noName = createRoomReq(weworkId);
        // An empty room name fails validation before anything is sent.
        noName.setRoomName("");
        assertThat(conversationService.createRoomAndRename(noName).getCode())
                .isEqualTo(ResponseCodeType.RequestParamNotInvalid.getCode());
    }

    @Test
    void dailyQuotaIsTheSettingLessTodaysCommands() {
        Setting setting = new Setting();
        setting.setBizId(bizId);
        setting.setParamName("everydayCreateRoomNumUpperLimit");
        // The biz's daily room-create limit is set to 5.
        setting.setParamValue("5");
        settingMapper.insertSelective(setting);
        assertThat(settingMapper.queryAllBizSettings()).anyMatch(s -> bizId == s.getBizId());
        // One create today uses one of the five.
        conversationService.createRoomAndRename(createRoomReq(weworkId));

        WeworkRuleDataReq req = new WeworkRuleDataReq();
        req.setBizId(bizId);
        req.setWeworkIds(Sets.newHashSet(weworkId));
        req.setOpType(OpType.OP_ADD_GROUP);
        WeworkOpRuleDataDto dto = operateService.queryWeworkOpRuleData(req).getData().getWeworkId2Dto().get(weworkId);
        // total is the setting and leftCount is 5 - 1 = 4, after the create above.
        assertThat(dto.getTotal()).isEqualTo(5);
        assertThat(dto.getLeftCount()).isEqualTo(4);
        assertThat(dto.getLastOpDate()).isNotNull();
    }

    @Test
    void batchPushQueuesEachMessageUntilTheTaskIsCancelled() {
        // A random task id keeps this task's queued logs apart from other runs.
        long taskId = ThreadLocalRandom.current().nextLong(1_000_000, Long.MAX_VALUE);
        BatchPushMessageReq req = new BatchPushMessageReq();
        req.setBizId(bizId);
        req.setCorpId("corp1");
        req.setWeworkId(weworkId);
        req.setOpPlatform(OpPlatform.manager.getType());
        req.setTargetId("contact1");
        req.setTaskType(LinkOpType.BATCHPUSH);
        req.setTaskId(taskId);
        req.setDetailId(7L);
        req.setSendDate(new Date());
        List<BaseSendReq> list = Lists.newArrayList();
        // Two text items make two queued operations, each answered with its own request id; index
        // 1 is the "again" message.
        for (String text : new String[]{"hello", "again"}) {
            SendTextReq item = new SendTextReq();
            item.setTextContent(text);
            list.add(item);
        }
        req.setList(list);

        BaseResponse<List<BaseResponse>> resp = messageService.batchPush(req);
        assertThat(resp.getCode()).isEqualTo(ResponseCodeType.SUCCESS.getCode());
        List<String> requestIds = resp.getData().stream().map(BaseResponse::getRequestId).collect(Collectors.toList());
        assertThat(linkOpLogMapper.queryByRequestId(requestIds.get(1)).getRequestBody()).contains("again");
        // Returns the accounts with logs of this type for the task; here only the connected one.
        assertThat(linkOpLogMapper.queryWeworkIdByTypeAndFK(Lists.newArrayList(LinkOpType.BATCHPUSH.getValue()), taskId, null))
                .containsExactly(weworkId);
        // Both messages are still unsent; the detail id 7 is kept as text in fk_str.
        List<LinkOpLog> queued = linkOpLogMapper.queryNotSendTask(taskId, LinkOpType.BATCHPUSH.getValue());
        assertThat(queued).hasSize(2).allMatch(l -> "7".equals(l.getFkStr()) && l.getChannel() == 1);

        // Cancelling removes the queued logs; a second cancel finds no task left and is refused
        // with RequestParamNotInvalid.
        assertThat(operateService.cancelTask(taskId, LinkOpType.BATCHPUSH).getCode()).isEqualTo(ResponseCodeType.SUCCESS.getCode());
        assertThat(linkOpLogMapper.queryNotSendTask(taskId, LinkOpType.BATCHPUSH.getValue())).isEmpty();
        assertThat(operateService.cancelTask(taskId, LinkOpType.BATCHPUSH).getCode())
                .isEqualTo(ResponseCodeType.RequestParamNotInvalid.getCode());
    }
}
