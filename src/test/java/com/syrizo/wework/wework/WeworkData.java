/*
 * Builds per-test database rows through JdbcTemplate for a freshly signed-in user, then exposes
 * the generated ids as public fields for tests to read. create() must be called first, since it
 * opens the user through signIn.newUser() and the helpers below stamp every row with signIn.bizId
 * and signIn.corpId.
 */
package com.syrizo.wework.wework;

import com.syrizo.wework.SignIn;

import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * Test support: a signed-in user with two managed accounts (a online, b offline), an account c of
 * another business, and room r1 reported by a and b: owner a, admin b, members m1, m2 (alias rows);
 * m1 is a's contact. Ids are random per {@link #create()}.
 */
@Component
public class WeworkData {

    @Autowired
    public SignIn signIn;

    @Autowired
    public JdbcTemplate jdbc;

    public String a;
    public String b;
    public String c;
    public String m1;
    public String m2;
    public String r1;

    public WeworkData create() {
        signIn.newUser();
        // One 8-character random suffix is shared by all ids of a run, so rows from different
        // tests never collide.
        String k = UUID.randomUUID().toString().substring(0, 8);
        a = "wa" + k;
        b = "wb" + k;
        c = "wc" + k;
        m1 = "m1" + k;
        m2 = "m2" + k;
        r1 = "r1" + k;
        account(a, signIn.bizId, signIn.userId);
        account(b, signIn.bizId, signIn.userId);
        // c sits in the next business id and has no user, so queries scoped to the user's business
        // leave it out.
        account(c, signIn.bizId + 1, null);
        // A device row is what makes a count as online; b gets none and stays offline.
        jdbc.update("INSERT INTO wework_device (wework_id, imei, model, os_version) VALUES (?, ?, 'P40', '10')", a, "imei" + a);
        // r1 is reported once by a and once by b, both naming a as owner.
        room(a, r1, "room " + k, a, 4);
        room(b, r1, "room " + k, a, 4);
        // Role 2 marks the owner and role 1 the admin; 0 is a plain member.
        member(r1, a, 2, null);
        member(r1, b, 1, null);
        member(r1, m1, 0, "remark-m1");
        member(r1, m2, 0, null);
        for (String w : new String[]{a, b, m1, m2}) {
            jdbc.update("INSERT INTO wework_alias_info (wework_id, alias, nickname, province) VALUES (?, ?, ?, 'GD')", w, "al-" + w, "nick-" + w);
        }
        contact(a, m1, 0);
        return this;
    }

    public void account(String weworkId, long bizId, Long userId) {
        jdbc.update("INSERT INTO wework_account (wework_id, nickname, corp_id, biz_id, user_id) VALUES (?, ?, ?, ?, ?)",
                weworkId, "nick-" + weworkId, signIn.corpId, bizId, userId);
    }

    public void room(String weworkId, String roomId, String name, String owner, int count) {
        jdbc.update("INSERT INTO wework_report_chat_room (wework_id, chat_room_id, nickname, owner, member_count, biz_id, corp_id)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?)", weworkId, roomId, name, owner, count, signIn.bizId, signIn.corpId);
    }

    public void member(String roomId, String memberId, int role, String remark) {
        jdbc.update("INSERT INTO wework_chat_room_relation (chat_room_id, member_id, role, member_remark) VALUES (?, ?, ?, ?)",
                roomId, memberId, role, remark);
    }

    /**
     * Nickname and remark derive from the contact id; zombie is stored as is_zombie_fans.
     */
    public void contact(String weworkId, String contactId, int zombie) {
        jdbc.update("INSERT INTO wework_contact (wework_id, contact_id, nickname, remark, is_zombie_fans, corp_id, biz_id)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?)", weworkId, contactId, "cn-" + contactId, "cr-" + contactId, zombie, signIn.corpId, signIn.bizId);
    }
}
