// Stand-in for the app's backend, written for this project: monthly check tables, plans, confirmations.
package standin.server;

import com.alibaba.fastjson.JSONObject;
import standin.server.StandInServer.Refusal;
import standin.server.Store.CheckTable;
import standin.server.Store.Confirm;
import standin.server.Store.Plan;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static standin.server.StandInServer.blank;
import static standin.server.StandInServer.obj;
import static standin.server.StandInServer.page;

/**
 * A plan (filler, leader, members, date) checks the items of one table. The filler records each item
 * (from the plan date on) and submits; the leader and each member then confirm.
 * planStatus: 0 open, 2 submitted, 1 all confirmed, 4 fallen back (open again).
 */
class Checks {
    private final Store s;

    Checks(Store s) { this.s = s; }

    void register(StandInServer srv) {
        srv.get("/hidden-perils/plan-table/my-plan", r -> {
            String id = r.p("id"), q = r.p("planName"), me = r.user.id;
            List<JSONObject> rows = new ArrayList<>();
            for (Plan p : s.plans.values()) {
                boolean mine = me.equals(p.fillerId) || me.equals(p.leaderId) || p.memberIds.contains(me);
                if (mine && (blank(id) || id.equals(p.id)) && named(p, q)) rows.add(row(p, confirmOf(p, me)));
            }
            rows.sort((a, b) -> b.getString("planDate").compareTo(a.getString("planDate")));
            return page(rows, r);
        });
        srv.get("/hidden-perils/check-table/get-list-by-id", r -> {
            CheckTable t = table(r.need("id", "检查表id"));
            Plan p = plan(r.need("planId", "计划id"));
            if (!p.checkId.equals(t.id)) throw new Refusal("检查表与计划不符");
            List<JSONObject> items = new ArrayList<>();
            for (String[] i : t.items) {
                items.add(obj("id", i[0], "ccmId", i[0], "tableName", t.name, "riskName", i[1], "sourceName", i[2],
                        "stepName", i[3], "factorsName", i[4], "measuresName", i[5],
                        "measuresStatus", p.results.getOrDefault(i[0], 0),
                        "troubleIds", p.troubleIds.getOrDefault(i[0], "")));
            }
            return obj("id", t.id, "tableName", t.name, "riskName", t.riskName, "dangerSourceName",
                    t.dangerSourceName, "jobStepName", t.jobStepName, "hazardFactorsName", t.hazardFactorsName,
                    "conMeasName", t.conMeasName, "voList", items, "remark", p.remark,
                    "picturesAttach", s.attachList(p.pictures));
        });
        srv.post("/hidden-perils/check-table/record-measures-status", r -> {
            Plan p = plan(r.need("planId", "计划id"));
            String ccm = r.need("ccmId", "检查项id"), status = r.need("measuresStatus", "检查结果");
            if (LocalDate.now().isBefore(p.planDate)) throw new Refusal("计划日期未到，不可记录");
            if (!p.checkDate.isEmpty()) throw new Refusal("清单已提交，不可修改");
            if (table(p.checkId).items.stream().noneMatch(i -> i[0].equals(ccm))) throw new Refusal("检查项不存在: " + ccm);
            if (!status.equals("1") && !status.equals("2")) throw new Refusal("检查结果只能是1(正常)或2(异常)");
            p.results.put(ccm, Integer.valueOf(status));
            p.troubleIds.put(ccm, r.p("troubleIds") == null ? "" : r.p("troubleIds"));
            return null;
        });
        srv.post("/hidden-perils/plan-table/end-confirm", r -> {
            Plan p = plan(r.need("planId", "计划id"));
            if (!r.user.id.equals(p.fillerId)) throw new Refusal("只有填报人可以提交清单");
            if (!p.checkDate.isEmpty()) throw new Refusal("清单已提交");
            for (String[] i : table(p.checkId).items) {
                if (!p.results.containsKey(i[0])) throw new Refusal("检查清单还未检查完");
            }
            String pics = r.p("pictures");
            p.pictures = blank(pics) ? new ArrayList<>()
                    : s.attachIds(Arrays.asList(pics.replace("[", "").replace("]", "").split(",")));
            p.remark = r.p("remark") == null ? "" : r.p("remark");
            p.checkDate = Store.now();
            p.planStatus = 2;
            p.confirms.clear();
            for (String uid : Store.confirmers(p)) s.confirm(p, uid);
            return null;
        });
        srv.get("/hidden-perils/table-led-confirm/get-page-list", r -> {
            String q = r.p("planName");
            List<JSONObject> rows = new ArrayList<>();
            for (Plan p : s.plans.values()) {
                Confirm c = confirmOf(p, r.user.id);
                if (c != null && named(p, q)) {
                    JSONObject row = row(p, c);
                    row.put("id", c.id);
                    rows.add(0, row);
                }
            }
            return page(rows, r);
        });
        srv.post("/hidden-perils/table-led-confirm/end-confirm", r -> {
            String id = r.need("id", "确认id");
            for (Plan p : s.plans.values()) {
                for (Confirm c : p.confirms) {
                    if (!c.id.equals(id)) continue;
                    if (!c.userId.equals(r.user.id)) throw new Refusal("这不是您的确认");
                    if (c.status == 3) throw new Refusal("当前已确认，请勿重复操作");
                    c.status = 3;
                    c.time = Store.now();
                    if (p.confirms.stream().allMatch(x -> x.status == 3)) p.planStatus = 1;
                    return null;
                }
            }
            throw new Refusal("确认不存在: " + id);
        });
        srv.get("/hidden-perils/table-led-confirm/get-members-list", r -> {
            Plan p = plan(r.need("planId", "计划id"));
            List<JSONObject> out = new ArrayList<>();
            for (String uid : Store.confirmers(p)) {
                Confirm c = confirmOf(p, uid);
                out.add(obj("userId", uid, "leaderName", s.name(uid),
                        "confirmStatus", c == null ? 1 : c.status, "confirmTime", c == null ? "" : c.time));
            }
            return out;
        });
        srv.post("/hidden-perils/plan-table/fallback", r -> {
            Plan p = plan(r.need("id", "计划id"));
            if (!LocalDate.now().isAfter(p.planDate)) throw new Refusal("计划日期内，不可回退");
            if (p.planStatus == 1) throw new Refusal("计划已全部确认，不可回退");
            p.planStatus = 4;
            p.checkDate = "";
            p.confirms.clear();
            return null;
        });
    }

    private Plan plan(String id) {
        Plan p = s.plans.get(id);
        if (p == null) throw new Refusal("计划不存在: " + id);
        return p;
    }

    private CheckTable table(String id) {
        CheckTable t = s.tables.get(id);
        if (t == null) throw new Refusal("检查表不存在: " + id);
        return t;
    }

    private static boolean named(Plan p, String q) {
        return blank(q) || p.planName.contains(q.trim());
    }

    private static Confirm confirmOf(Plan p, String userId) {
        for (Confirm c : p.confirms) if (c.userId.equals(userId)) return c;
        return null;
    }

    /** A plan row; confirmStatus and nowUserConfirmStatus are "1" until the user has a confirmation. */
    private JSONObject row(Plan p, Confirm mine) {
        String status = mine == null ? "1" : String.valueOf(mine.status);
        List<JSONObject> members = new ArrayList<>();
        for (String m : p.memberIds) {
            Confirm c = confirmOf(p, m);
            members.add(obj("id", m, "name", s.name(m), "leaderName", s.name(p.leaderId),
                    "confirmStatus", c == null ? 1 : c.status, "confirmTime", c == null ? "" : c.time));
        }
        return obj("id", p.id, "planId", p.id, "checkId", p.checkId, "confirmId", mine == null ? "" : mine.id,
                "planName", p.planName, "checkName", table(p.checkId).name, "checkUserName", s.name(p.fillerId),
                "leaderName", s.name(p.leaderId), "planDate", p.planDate.format(Store.DAY), "checkDate", p.checkDate,
                "confirmStatus", status, "nowUserConfirmStatus", status, "planStatus", p.planStatus,
                "checkUserList", members);
    }
}
