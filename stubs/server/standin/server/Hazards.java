// Stand-in for the app's backend, written for this project: hazards, their to-dos and the badges.
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import standin.server.StandInServer.Refusal;
import standin.server.StandInServer.Req;
import standin.server.Store.Hazard;
import standin.server.Store.Todo;
import standin.server.Store.User;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import static standin.server.StandInServer.blank;
import static standin.server.StandInServer.obj;
import static standin.server.StandInServer.page;

/**
 * hiddenStatus: 0 returned to the discoverer, 1 with the responsible head, 2 mending, 3 delay under
 * approval, 4 mending again, 5 mend done (awaiting review), 6 awaiting the leader's confirmation, 7 closed.
 */
class Hazards {
    private final Store s;

    Hazards(Store s) { this.s = s; }

    void register(StandInServer srv) {
        srv.get("/hidden-perils/detail", r -> json(hazard(r.need("id", "隐患id"))));
        srv.get("/hidden-perils/my-send-page", r -> list(r, h -> r.user.id.equals(h.discoveryUser)));
        srv.get("/hidden-perils/my-hidden-page",
                r -> list(r, h -> r.user.id.equals(h.responsiblePerson) || r.user.id.equals(h.tempId)));
        srv.get("/hidden-perils/my-mend-page", r -> list(r, h -> r.user.id.equals(h.mendUser)));
        srv.get("/hidden-perils/stat/hidden-page",
                r -> list(r, h -> blank(r.p("checkType")) || r.p("checkType").equals(h.checkType)));
        srv.get("/hidden-perils/my-affirm-page", this::affirmPage);
        srv.post("/hidden-perils/add", this::add);
        srv.post("/hidden-perils/update", this::update);
        srv.post("/hidden-perils/send", r -> {
            Hazard h = mine(r, r.need("id", "隐患id"));
            h.hiddenStatus = 1;
            h.rollbackReason = null;
            return null;
        });
        srv.post("/hidden-perils/remove", r -> {
            List<Hazard> gone = new ArrayList<>();
            for (String id : r.need("ids", "隐患id").split(",")) gone.add(mine(r, id.trim()));
            for (Hazard h : gone) s.hazards.remove(h.id);
            return null;
        });
        srv.post("/hidden-perils/assign-user-mend", this::assign);
        srv.post("/hidden-perils/initiate-fallback", r -> {
            Hazard h = headOf(r, 1);
            h.hiddenStatus = 0;
            h.rollbackReason = r.p("rollbackReason");
            h.tempId = null;
            h.reportStatus = 0;
            return null;
        });
        srv.post("/hidden-perils/report-other-user", r -> {
            Hazard h = headOf(r, 1);
            if (h.reportStatus == 1) throw new Refusal("该隐患已转交，不能再次转交");
            User other = s.user(r.need("responsiblePerson", "转交负责人"));
            if (other.id.equals(h.responsiblePerson)) throw new Refusal("不能转交给自己");
            h.tempId = h.responsiblePerson;
            h.responsiblePerson = other.id;
            h.mendDept = other.deptId;
            h.reportStatus = 1;
            return null;
        });
        srv.post("/hidden-perils/fallback", r -> {
            Hazard h = headOf(r, 1);
            if (blank(h.tempId)) throw new Refusal("该隐患不是转交来的");
            h.responsiblePerson = h.tempId;
            h.mendDept = s.user(h.tempId).deptId;
            h.tempId = null;
            h.reportStatus = 3;
            return null;
        });
        srv.post("/hidden-perils/add-mend", this::addMend);
        srv.post("/hidden-perils/review-pass", r -> {
            Hazard h = headOf(r, 5);
            if ("2".equals(h.checkType) && !blank(h.todoUser)) {
                h.hiddenStatus = 6;
                s.addTodo(2, h.todoUser, h.id, "完成确认");
            } else {
                h.hiddenStatus = 7;
            }
            return null;
        });
        srv.post("/hidden-perils/yjzrld-fallback", r -> {
            Hazard h = hazard(r.need("id", "隐患id"));
            if (h.hiddenStatus != 6) throw new Refusal("当前状态不能回退");
            if (!r.user.id.equals(h.todoUser)) throw new Refusal("只有责任领导可以回退");
            s.todos.removeIf(t -> t.obj == 2 && t.refId.equals(h.id) && t.status == 1);
            h.hiddenStatus = 4;
            return null;
        });
        srv.post("/hidden-perils/delay-apply", this::delayApply);
        srv.get("/hidden-perils/get-apply-list", r -> {
            Hazard h = hazard(r.need("id", "隐患id"));
            List<JSONObject> out = new ArrayList<>();
            for (String id : h.delayTodos) {
                Todo t = s.todo(id);
                out.add(obj("auditName", t.auditName, "affirmUserName", s.name(t.userId),
                        "affirmStatus", t.status, "updateTime", t.status == 2 ? t.time : ""));
            }
            return out;
        });
        srv.post("/hidden-perils/todo-affirm", this::todoAffirm);
        srv.get("/hidden-perils/todo-count/get-to-do-count", r -> {
            String me = r.user.id;
            int filling = 0, confirming = 0;
            for (Store.Plan p : s.plans.values()) {
                if (me.equals(p.fillerId) && p.checkDate.isEmpty()) filling++;
                for (Store.Confirm c : p.confirms) if (me.equals(c.userId) && c.status == 2) confirming++;
            }
            return obj("jcqr", String.valueOf(pending(me, 3)), "khqr", String.valueOf(pending(me, 4)),
                    "djcjhqr", String.valueOf(filling), "jcbqr", String.valueOf(confirming));
        });
    }

    private int pending(String userId, int obj) {
        int n = 0;
        for (Todo t : s.todos) if (t.obj == obj && t.status == 1 && t.userId.equals(userId)) n++;
        return n;
    }

    Hazard hazard(String id) {
        Hazard h = s.hazards.get(id);
        if (h == null) throw new Refusal("隐患不存在: " + id);
        return h;
    }

    /** The caller's own report, still returned to them (status 0). */
    private Hazard mine(Req r, String id) {
        Hazard h = hazard(id);
        if (!r.user.id.equals(h.discoveryUser)) throw new Refusal("只能操作自己上报的隐患");
        if (h.hiddenStatus != 0) throw new Refusal("只有已退回的隐患可以修改、发起或删除");
        return h;
    }

    /** The hazard named by "id", which the caller heads and which is at this status. */
    private Hazard headOf(Req r, int status) {
        Hazard h = hazard(r.need("id", "隐患id"));
        if (!r.user.id.equals(h.responsiblePerson)) throw new Refusal("只有整改部门负责人可以操作");
        if (h.hiddenStatus != status) throw new Refusal("当前状态不能进行此操作");
        return h;
    }

    /** Newest first, filtered by who may see it and by hiddenTitle (title name or description). */
    private JSONObject list(Req r, Predicate<Hazard> mine) {
        String q = r.p("hiddenTitle");
        List<JSONObject> rows = new ArrayList<>();
        for (Hazard h : s.hazards.values()) {
            if (mine.test(h) && matches(h, q)) rows.add(0, json(h));
        }
        return page(rows, r);
    }

    private boolean matches(Hazard h, String q) {
        return blank(q) || s.dictValue("hazard_title", h.hiddenTitle).contains(q.trim())
                || String.valueOf(h.hiddenDescribe).contains(q.trim());
    }

    /** My hazard to-dos (delay and completion confirmations) as hazard rows. */
    private JSONObject affirmPage(Req r) {
        String q = r.p("hiddenTitle"), trouble = r.p("troubleId");
        List<JSONObject> rows = new ArrayList<>();
        for (Todo t : s.todos) {
            Hazard h = s.hazards.get(t.refId);
            if (t.obj > 2 || h == null || !t.userId.equals(r.user.id) || !matches(h, q)) continue;
            if (!blank(trouble) && !trouble.equals(h.id)) continue;
            JSONObject row = json(h);
            row.put("todoId", t.id);
            row.put("todoObj", t.obj);
            row.put("todoStatus", t.status);
            row.put("troubleId", h.id);
            rows.add(0, row);
        }
        return page(rows, r);
    }

    private Object add(Req r) {
        Hazard h = new Hazard();
        h.discoveryUser = r.user.id;
        fill(h, r);
        h.id = s.nextId("hazard", 100);
        h.hiddenStatus = 1;
        h.postpone = 1;
        s.hazards.put(h.id, h);
        return h.id;
    }

    private Object update(Req r) {
        fill(mine(r, r.need("id", "隐患id")), r);
        return null;
    }

    /** The reported fields (add and update); a field left out keeps its value. */
    private void fill(Hazard h, Req r) {
        h.hiddenTitle = dictKey(r, "hiddenTitle", "hazard_title", "隐患标题", h.hiddenTitle);
        h.hazardLevel = dictKey(r, "hazardLevel", "hazard_level", "隐患等级", h.hazardLevel);
        h.hazardType = dictKey(r, "hazardType", "hazard_type", "隐患类型", h.hazardType);
        String head = blank(r.p("responsiblePerson")) ? h.responsiblePerson : r.p("responsiblePerson");
        if (blank(head)) throw new Refusal("整改部门负责人不能为空");
        h.responsiblePerson = s.user(head).id;
        h.mendDept = blank(r.p("mendDept")) ? s.user(head).deptId : r.p("mendDept");
        if (!blank(r.p("todoUser"))) h.todoUser = s.user(r.p("todoUser")).id;
        h.checkType = blank(r.p("checkType")) ? (h.checkType == null ? "1" : h.checkType) : r.p("checkType");
        if (!"1".equals(h.checkType)) {
            if (!"2".equals(h.checkType)) throw new Refusal("检查类型不存在: " + h.checkType);
        } else {
            h.todoUser = null;
        }
        h.discoveryTime = keep(r, "discoveryTime", h.discoveryTime == null ? Store.now() : h.discoveryTime);
        h.hiddenDescribe = keep(r, "hiddenDescribe", h.hiddenDescribe);
        h.checkUnit = keep(r, "checkUnit", h.checkUnit);
        h.checkName = keep(r, "checkName", h.checkName);
        JSONArray pics = r.json == null ? null : r.json.getJSONArray("hiddenPictures");
        if (pics != null) h.pictures = s.attachIds(pics.toJavaList(String.class));
    }

    private String dictKey(Req r, String field, String code, String what, String old) {
        String key = r.p(field);
        if (blank(key)) {
            if (old == null) throw new Refusal(what + "不能为空");
            return old;
        }
        if (!s.dict(code).containsKey(key)) throw new Refusal(what + "不存在: " + key);
        return key;
    }

    private static String keep(Req r, String field, String old) {
        return r.p(field) == null ? old : r.p(field);
    }

    /** Head: 1 -> 2 (assign), 5 -> 4 (mend again); null fields keep their value. */
    private Object assign(Req r) {
        Hazard h = hazard(r.need("id", "隐患id"));
        if (!r.user.id.equals(h.responsiblePerson)) throw new Refusal("只有整改部门负责人可以指派整改");
        if (h.hiddenStatus != 1 && h.hiddenStatus != 5) throw new Refusal("当前状态不能指派整改");
        String mender = blank(r.p("mendUser")) ? h.mendUser : r.p("mendUser");
        if (blank(mender)) throw new Refusal("整改负责人不能为空");
        h.mendUser = s.user(mender).id;
        h.mendDate = keep(r, "mendDate", h.mendDate);
        if (blank(h.mendDate)) throw new Refusal("整改期限不能为空");
        h.prePlan = keep(r, "prePlan", h.prePlan);
        h.primaryCause = keep(r, "primaryCause", h.primaryCause);
        h.indirectCause = keep(r, "indirectCause", h.indirectCause);
        h.primaryDescribe = keep(r, "primaryDescribe", h.primaryDescribe);
        h.indirectDescribe = keep(r, "indirectDescribe", h.indirectDescribe);
        h.planDescribe = keep(r, "planDescribe", h.planDescribe);
        if (r.json != null && r.json.getDouble("mendAmount") != null) h.mendAmount = r.json.getDouble("mendAmount");
        h.hiddenStatus = h.hiddenStatus == 1 ? 2 : 4;
        return null;
    }

    /** Mender: 2 or 4 -> 5. */
    private Object addMend(Req r) {
        Hazard h = hazard(r.need("reportId", "隐患id"));
        if (!r.user.id.equals(h.mendUser)) throw new Refusal("只有整改负责人可以提交整改");
        if (h.hiddenStatus != 2 && h.hiddenStatus != 4) throw new Refusal("当前状态不能提交整改");
        String amount = r.need("mendAmount", "整改金额");
        try {
            h.mendAmount = Double.valueOf(amount);
        } catch (NumberFormatException e) {
            throw new Refusal("整改金额不是数字: " + amount);
        }
        h.planDescribe = r.need("planDescribe", "整改方案");
        h.completeTime = keep(r, "completeTime", Store.now());
        h.mendRemark = keep(r, "mendRemark", "");
        JSONArray pics = r.json == null ? null : r.json.getJSONArray("mendAttach");
        h.mendAttach = pics == null ? new ArrayList<>() : s.attachIds(pics.toJavaList(String.class));
        h.hiddenStatus = 5;
        return null;
    }

    /** Head or mender: 2 -> 3 with a delay to-do for each of the three named users. */
    private Object delayApply(Req r) {
        Hazard h = hazard(r.need("id", "隐患id"));
        if (!r.user.id.equals(h.responsiblePerson) && !r.user.id.equals(h.mendUser)) {
            throw new Refusal("只有整改部门负责人或整改负责人可以申请延期");
        }
        if (h.hiddenStatus != 2 || h.postpone != 1) throw new Refusal("当前状态不能申请延期");
        String time = r.need("delayMendTime", "延期整改日期"), cause = r.need("delayMendCause", "延期原因");
        String[][] roles = {{"safetyDept", "安全管理部门"}, {"safetyLead", "安全领导"}, {"unitLead", "责任单位包保领导"}};
        List<String> approvers = new ArrayList<>();
        for (String[] role : roles) {
            JSONObject who = r.json == null ? null : r.json.getJSONObject(role[0]);
            if (who == null || blank(who.getString("id"))) throw new Refusal(role[1] + "不能为空");
            approvers.add(s.user(who.getString("id")).id);
        }
        h.delayTodos.clear();
        for (int i = 0; i < 3; i++) h.delayTodos.add(s.addTodo(1, approvers.get(i), h.id, roles[i][1]).id);
        h.delayMendTime = time;
        h.delayMendCause = cause;
        h.affirmStatus = 2;
        h.hiddenStatus = 3;
        return null;
    }

    /** The caller's pending to-do is done: delay (all three: new deadline), completion (6 -> 7), or approvals. */
    private Object todoAffirm(Req r) {
        Todo t = s.todo(r.need("todoId", "待办id"));
        if (!t.userId.equals(r.user.id)) throw new Refusal("这不是您的待办");
        if (t.status != 1) throw new Refusal("当前已确认，请勿重复操作");
        if (t.obj >= 3) {
            Store.Jh j = s.jhs.get(t.refId);
            if (!"1".equals(j.jhStatus)) throw new Refusal("该申请已处理");
            s.approve(j);
            return null;
        }
        t.status = 2;
        t.time = Store.now();
        Hazard h = hazard(t.refId);
        if (t.obj == 1) {
            boolean all = true;
            for (String id : h.delayTodos) all &= s.todo(id).status == 2;
            if (all && h.hiddenStatus == 3) {
                h.mendDate = h.delayMendTime;
                h.hiddenStatus = 2;
                h.postpone = 0;
            }
        } else if (h.hiddenStatus == 6) {
            h.hiddenStatus = 7;
        }
        return null;
    }

    /** Who the hazard waits for now. */
    private String nowTodoUser(Hazard h) {
        switch (h.hiddenStatus) {
            case 0: return s.name(h.discoveryUser);
            case 1: case 5: return s.name(h.responsiblePerson);
            case 2: case 4: return s.name(h.mendUser);
            case 3: {
                List<String> names = new ArrayList<>();
                for (String id : h.delayTodos) if (s.todo(id).status == 1) names.add(s.name(s.todo(id).userId));
                return String.join(",", names);
            }
            case 6: return s.name(h.todoUser);
            default: return "";
        }
    }

    /** A hazard as the lists and the detail screens read it. */
    JSONObject json(Hazard h) {
        JSONObject o = obj("id", h.id, "hiddenStatus", h.hiddenStatus, "reportStatus", h.reportStatus,
                "hiddenTitle", h.hiddenTitle, "hiddenTitleName", s.dictValue("hazard_title", h.hiddenTitle),
                "hazardLevel", h.hazardLevel, "hazardLevelName", s.dictValue("hazard_level", h.hazardLevel),
                "hazardType", h.hazardType, "hazardTypeName", s.dictValue("hazard_type", h.hazardType),
                "hiddenDescribe", h.hiddenDescribe, "discoveryTime", h.discoveryTime,
                "checkType", h.checkType, "checkTypeName", "1".equals(h.checkType) ? "日常隐患" : "月检隐患",
                "checkUnit", h.checkUnit, "checkName", h.checkName,
                "discoveryUser", h.discoveryUser, "discoveryUserName", s.name(h.discoveryUser),
                "responsiblePerson", h.responsiblePerson, "responsiblePersonName", s.name(h.responsiblePerson),
                "mendDept", h.mendDept, "mendDeptName", s.depts.get(h.mendDept),
                "todoUser", h.todoUser, "todoUserName", s.name(h.todoUser),
                "tempId", h.tempId, "tempName", h.tempId == null ? null : s.name(h.tempId),
                "rollbackReason", h.rollbackReason, "nowTodoUser", nowTodoUser(h),
                "hiddenPicturesAttach", s.attachList(h.pictures),
                "mendUser", h.mendUser, "mendUserName", s.name(h.mendUser), "mendDate", h.mendDate,
                "prePlan", h.prePlan, "primaryCause", h.primaryCause, "indirectCause", h.indirectCause,
                "primaryDescribe", h.primaryDescribe, "indirectDescribe", h.indirectDescribe,
                "planDescribe", h.planDescribe, "mendAmount", h.mendAmount == null ? "" : h.mendAmount,
                "postpone", h.postpone, "affirmStatus", h.affirmStatus,
                "delayMendTime", h.delayMendTime, "delayMendCause", h.delayMendCause);
        o.put("mendInfo", obj("completeTime", h.completeTime, "mendRemark", h.mendRemark,
                "mendAttachList", s.attachList(h.mendAttach)));
        return o;
    }
}
