// Stand-in for the app's backend, written for this project: rewards (jhType "1") and assessments ("2").
package standin.server;

import com.alibaba.fastjson.JSONObject;
import standin.server.StandInServer.Refusal;
import standin.server.Store.Jh;
import standin.server.Store.JhPerson;
import standin.server.Store.Todo;

import java.util.ArrayList;
import java.util.List;

import static standin.server.StandInServer.blank;
import static standin.server.StandInServer.obj;
import static standin.server.StandInServer.page;

/**
 * Each record goes through three approvers in turn (安环部经理, 分管安全副总, 总经理); the one whose turn it
 * is holds a to-do (kind 3 rewards, 4 assessments), approved through /hidden-perils/todo-affirm.
 * jhStatus: "1" pending, "2" approved, "3" rejected.
 */
class Rewards {
    private final Store s;

    Rewards(Store s) { this.s = s; }

    void register(StandInServer srv) {
        srv.get("/hidden-perils/hidden-jh/hidden-jh-apply-page", r -> {
            String type = r.p("jhType"), status = r.p("jhStatus");
            List<JSONObject> rows = new ArrayList<>();
            for (Jh j : s.jhs.values()) {
                if ((blank(type) || type.equals(j.jhType)) && (blank(status) || status.trim().equals(j.jhStatus))) {
                    rows.add(0, row(j));
                }
            }
            return page(rows, r);
        });
        srv.get("/hidden-perils/hidden-jh/hidden-jh-affirm-page", r -> {
            String type = r.p("jhType"), obj = r.p("todoObj"), status = r.p("todoStatus"), id = r.p("jhApplyId");
            List<JSONObject> rows = new ArrayList<>();
            for (Todo t : s.todos) {
                Jh j = t.obj >= 3 ? s.jhs.get(t.refId) : null;
                if (j == null || !t.userId.equals(r.user.id)) continue;
                if ((!blank(type) && !type.equals(j.jhType)) || (!blank(obj) && !obj.equals(String.valueOf(t.obj)))
                        || (!blank(status) && !status.trim().equals(String.valueOf(t.status)))
                        || (!blank(id) && !id.equals(j.id))) continue;
                JSONObject row = row(j);
                row.put("todoId", t.id);
                row.put("todoStatus", String.valueOf(t.status));
                rows.add(0, row);
            }
            return page(rows, r);
        });
        srv.get("/hidden-perils/hidden-jh/detail", r -> {
            Jh j = jh(r.need("id", "id"));
            List<JSONObject> people = new ArrayList<>();
            for (JhPerson p : j.people) {
                List<JSONObject> gists = new ArrayList<>();
                for (String[] g : p.gists) gists.add(obj("id", g[0], "gistName", g[1]));
                Store.User u = s.user(p.userId);
                people.add(obj("hiddenId", p.hiddenId, "jhUserId", u.id, "jhUserName", u.realName,
                        "jhUserDeptId", u.deptId, "jhUserDeptName", s.depts.get(u.deptId), "jhAmount", p.amount,
                        "jhCause", p.cause, "jhGistList", gists));
            }
            List<JSONObject> affirms = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                affirms.add(obj("auditName", Store.JH_AUDITS[i], "affirmUserName", s.name(j.approvers[i]),
                        "affirmStatus", i < j.step ? 2 : 1, "updateTime", i < j.step ? j.affirmTimes[i] : ""));
            }
            JSONObject o = row(j);
            o.put("modelList", people);
            o.put("affirmVOList", affirms);
            return o;
        });
        srv.get("/hidden-perils/hidden-jh/rejected", r -> {
            Jh j = jh(r.need("id", "id"));
            if (!"1".equals(j.jhStatus)) throw new Refusal("该申请已处理");
            if (j.step > 2 || !r.user.id.equals(j.approvers[j.step])) throw new Refusal("当前不是您审批");
            for (Todo t : s.todos) {
                if (t.refId.equals(j.id) && t.obj >= 3 && t.status == 1) {
                    t.status = 2;
                    t.time = Store.now();
                }
            }
            j.jhStatus = "3";
            return null;
        });
    }

    private Jh jh(String id) {
        Jh j = s.jhs.get(id);
        if (j == null) throw new Refusal("记录不存在: " + id);
        return j;
    }

    /** A list row; jhUserList and jhGistList are plain names. */
    private JSONObject row(Jh j) {
        List<String> users = new ArrayList<>(), gists = new ArrayList<>();
        for (JhPerson p : j.people) {
            users.add(s.name(p.userId));
            for (String[] g : p.gists) gists.add(g[1]);
        }
        return obj("id", j.id, "jhType", j.jhType, "jhName", j.jhName, "jhYearMonth", j.jhYearMonth,
                "jhCause", j.jhCause, "jhStatus", j.jhStatus, "jhUserList", users, "jhGistList", gists,
                "nextAffirmUserName", "1".equals(j.jhStatus) ? s.name(j.approvers[j.step]) : "",
                "nextTodoStatus", "1".equals(j.jhStatus) ? 1 : 2);
    }
}
