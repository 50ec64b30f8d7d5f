// Stand-in for the app's backend, written for this project: the in-memory state and its seed.
package standin.server;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static standin.server.StandInServer.obj;

/** Everything the server knows. All access is synchronized on this object by the server. */
class Store {
    static final String TENANT = "000000";
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static class User {
        String id, account, password, realName, nickName, roleName, deptId, avatar;
        boolean deptHead;
    }

    static class Attach {
        String id, attachId, name, contentType;
        byte[] bytes;
    }

    /** A to-do: todoObj 1 delay, 2 completion (hazards), 3 reward, 4 assessment approval. */
    static class Todo {
        String id, userId, refId, auditName, time;
        int obj, status = 1; // 1 pending, 2 done
    }

    static class Hazard {
        String id, hiddenTitle, hazardLevel, hazardType, hiddenDescribe, discoveryTime, checkType, checkUnit,
                checkName, discoveryUser, responsiblePerson, mendDept, todoUser, tempId, rollbackReason,
                mendUser, mendDate, prePlan, primaryCause, indirectCause, primaryDescribe, indirectDescribe,
                planDescribe, delayMendTime, delayMendCause, completeTime, mendRemark;
        Double mendAmount;
        int hiddenStatus, reportStatus, postpone, affirmStatus;
        List<String> pictures = new ArrayList<>(), mendAttach = new ArrayList<>(), delayTodos = new ArrayList<>();
    }

    static class CheckTable {
        String id, name, riskName, dangerSourceName, jobStepName, hazardFactorsName, conMeasName;
        List<String[]> items = new ArrayList<>(); // ccmId, riskName, sourceName, stepName, factorsName, measuresName
    }

    static class Confirm {
        String id, userId, time = "";
        int status = 2; // 2 pending, 3 confirmed
    }

    static class Plan {
        String id, planName, checkId, fillerId, leaderId, checkDate = "", remark = "";
        LocalDate planDate;
        int planStatus; // 0 open, 2 submitted, 1 all confirmed, 4 fallen back
        List<String> memberIds = new ArrayList<>(), pictures = new ArrayList<>();
        Map<String, Integer> results = new HashMap<>();
        Map<String, String> troubleIds = new HashMap<>();
        List<Confirm> confirms = new ArrayList<>();
    }

    static class JhPerson {
        String userId, amount, cause, hiddenId;
        List<String[]> gists = new ArrayList<>(); // id, gistName
    }

    static class Jh {
        String id, jhType, jhName, jhYearMonth, jhCause, jhStatus = "1"; // 1 pending, 2 approved, 3 rejected
        List<JhPerson> people = new ArrayList<>();
        String[] approvers = new String[3], affirmTimes = new String[3];
        int step; // index of the approver whose turn it is; 3 when all have approved
    }

    static final String[] JH_AUDITS = {"安环部经理", "分管安全副总", "总经理"};

    int port;
    final Map<String, String> depts = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, Map<String, String>> dicts = new HashMap<>();
    final Map<String, Attach> files = new LinkedHashMap<>(); // by attachId and by id
    final List<Todo> todos = new ArrayList<>();
    final Map<String, Hazard> hazards = new LinkedHashMap<>();
    final Map<String, CheckTable> tables = new LinkedHashMap<>();
    final Map<String, Plan> plans = new LinkedHashMap<>();
    final Map<String, Jh> jhs = new LinkedHashMap<>();
    String appVersion, appFileId;
    private final Map<String, Integer> seqs = new HashMap<>();

    /** Ids count up per kind from a base, so seeded ids are the same on every start. */
    String nextId(String kind, int base) {
        int n = seqs.merge(kind, 1, Integer::sum);
        return String.valueOf(base + n);
    }

    static String now() { return LocalDateTime.now().format(TIME); }

    // ---- lookups ----

    User user(String id) {
        User u = id == null ? null : users.get(id);
        if (u == null) throw new StandInServer.Refusal("用户不存在: " + id);
        return u;
    }

    String name(String userId) {
        User u = userId == null ? null : users.get(userId);
        return u == null ? "" : u.realName;
    }

    User byAccount(String account) {
        for (User u : users.values()) if (u.account.equals(account)) return u;
        return null;
    }

    String newToken(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u.id);
        return t;
    }

    /** The token after "bearer " (any case), or null. */
    static String tokenOf(String header) {
        if (header == null || !header.toLowerCase(Locale.ROOT).startsWith("bearer ")) return null;
        return header.substring(7).trim();
    }

    Map<String, String> dict(String code) {
        return dicts.getOrDefault(code, new LinkedHashMap<>());
    }

    String dictValue(String code, String key) {
        return key == null ? "" : dict(code).getOrDefault(key, "");
    }

    Todo todo(String id) {
        for (Todo t : todos) if (t.id.equals(id)) return t;
        throw new StandInServer.Refusal("待办不存在");
    }

    Todo addTodo(int obj, String userId, String refId, String auditName) {
        Todo t = new Todo();
        t.id = nextId("todo", 500);
        t.obj = obj;
        t.userId = userId;
        t.refId = refId;
        t.auditName = auditName;
        t.time = now();
        todos.add(t);
        return t;
    }

    // ---- files ----

    Attach addFile(String name, String contentType, byte[] bytes) {
        Attach a = new Attach();
        a.attachId = nextId("file", 700);
        a.id = "1" + a.attachId; // the attachment record's own id; both name the file
        a.name = name;
        a.contentType = contentType == null ? "application/octet-stream" : contentType;
        a.bytes = bytes;
        files.put(a.attachId, a);
        files.put(a.id, a);
        return a;
    }

    String link(Attach a) { return "http://127.0.0.1:" + port + "/files/" + a.attachId; }

    JSONObject attachJson(Attach a) {
        return obj("id", a.id, "attachId", a.attachId, "link", link(a), "originalName", a.name);
    }

    /** Attachments named by id or attachId, as their JSON (unknown names are refused). */
    List<JSONObject> attachList(List<String> ids) {
        List<JSONObject> out = new ArrayList<>();
        for (String id : ids) out.add(attachJson(files.get(id)));
        return out;
    }

    /** Keeps the attachIds of the named files; an unknown one is refused. */
    List<String> attachIds(List<String> ids) {
        List<String> out = new ArrayList<>();
        for (String id : ids) {
            Attach a = files.get(id.trim());
            if (a == null) throw new StandInServer.Refusal("附件不存在: " + id);
            out.add(a.attachId);
        }
        return out;
    }

    void publishApp(String version) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(("stand-in app package, version " + version).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        appFileId = addFile("hxkh-" + version + ".apk", "application/vnd.android.package-archive",
                bytes.toByteArray()).attachId;
        appVersion = version;
    }

    /** A small PNG of one colour (48x48, RGB), written by hand: signature, IHDR, IDAT, IEND. */
    static byte[] png(int rgb) {
        byte[] raw = new byte[48 * (1 + 48 * 3)];
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) {
                int at = y * (1 + 48 * 3) + 1 + x * 3; // each row starts with filter byte 0
                raw[at] = (byte) (rgb >> 16);
                raw[at + 1] = (byte) (rgb >> 8);
                raw[at + 2] = (byte) rgb;
            }
        }
        try {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
                z.write(raw);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 137, 'P', 'N', 'G', '\r', '\n', 26, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(48).putInt(48).put(new byte[]{8, 2, 0, 0, 0}).array());
            chunk(out, "IDAT", zipped.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- seed ----

    void seed() {
        publishApp("1.0.0");
        depts.put("11", "生产部");
        depts.put("12", "维修部");
        depts.put("13", "安环部");
        depts.put("14", "总经办");
        String avatar = link(addFile("avatar.png", "image/png", png(0x3F7FBF)));
        addUser("1", "zhangsan", "张三", "安全员", "11", false, avatar);
        addUser("2", "lisi", "李四", "生产部部长", "11", true, avatar);
        addUser("3", "wangwu", "王五", "维修工", "12", false, avatar);
        addUser("4", "zhaoliu", "赵六", "安环部经理", "13", true, avatar);
        addUser("5", "sunqi", "孙七", "分管安全副总", "14", false, avatar);
        addUser("6", "zhouba", "周八", "总经理", "14", true, avatar);

        dicts.put("hazard_level", map("1", "一般隐患", "2", "较大隐患", "3", "重大隐患"));
        dicts.put("hazard_type", map("1", "设备设施", "2", "作业环境", "3", "安全管理", "4", "指令开单项"));
        dicts.put("hazard_title", map("1", "电气线路老化", "2", "消防通道堵塞", "3", "未佩戴安全帽", "4", "安全标识缺失"));

        LocalDate today = LocalDate.now();
        // hazards 101..106, reported by zhangsan, lisi the responsible head, wangwu the mender
        Hazard h = hazard("1", "1", "1", "1", "配电箱内线路绝缘层破损", today.minusDays(3));
        h.hiddenStatus = 0;
        h.rollbackReason = "描述不清，请补充位置";
        h = hazard("2", "1", "2", "1", "二号车间东侧消防通道堆放物料", today.minusDays(2));
        h.pictures.add(addFile("scene.png", "image/png", png(0xD06030)).attachId);
        h = hazard("3", "1", "3", "2", "检修人员进入现场未戴安全帽", today.minusDays(5));
        mending(h, today.plusDays(15));
        h = hazard("4", "1", "1", "1", "仓库出口安全标识脱落", today.minusDays(6));
        mending(h, today.plusDays(5));
        h.hiddenStatus = 3;
        h.affirmStatus = 2;
        h.delayMendTime = today.plusDays(30).format(DAY);
        h.delayMendCause = "备件未到货";
        h.delayTodos.add(addTodo(1, "4", h.id, "安全管理部门").id);
        h.delayTodos.add(addTodo(1, "5", h.id, "安全领导").id);
        h.delayTodos.add(addTodo(1, "6", h.id, "责任单位包保领导").id);
        h = hazard("1", "2", "4", "2", "月检发现三号线控制柜线路老化", today.minusDays(8));
        h.todoUser = "4";
        mending(h, today.plusDays(2));
        mended(h);
        h = hazard("2", "2", "2", "2", "月检发现一号库房通道堵塞", today.minusDays(9));
        h.todoUser = "4";
        mending(h, today.minusDays(1));
        mended(h);
        h.hiddenStatus = 6;
        addTodo(2, "4", h.id, "完成确认");

        // check tables 301, 302 (items 311..) and plans 201 (past, submitted), 202 (today), 203 (ahead)
        CheckTable t1 = table("电气安全检查表", new String[][]{
                {"配电室", "配电柜", "日常巡检", "线路老化", "定期检测绝缘，老化线路及时更换"},
                {"生产车间", "用电设备", "设备运行", "漏电", "安装漏电保护器并每月试验"}});
        CheckTable t2 = table("消防安全检查表", new String[][]{
                {"仓库", "消防通道", "物料存放", "通道堵塞", "通道两侧划线，禁止堆放物料"},
                {"办公楼", "灭火器", "日常巡检", "灭火器失效", "每月检查压力并记录"}});
        Plan p = plan("上周安全检查", t1, today.minusDays(7), "5");
        for (String[] item : t1.items) p.results.put(item[0], 1);
        p.checkDate = today.minusDays(6).atTime(9, 30).format(TIME);
        p.planStatus = 2;
        p.remark = "各项正常";
        p.pictures.add(addFile("cabinet.png", "image/png", png(0x8060C0)).attachId);
        p.pictures.add(addFile("device.png", "image/png", png(0xC0A030)).attachId);
        for (String uid : confirmers(p)) confirm(p, uid);
        plan("今日安全检查", t2, today, "3");
        plan("下周安全检查", t1, today.plusDays(7), "5");

        // rewards 401, 402 and assessments 403, 404; approvers 赵六, 孙七, 周八
        Jh j = jh("1", "一季度隐患排查奖励", "及时发现并上报重大隐患");
        person(j, "1", "300", "发现配电箱重大隐患", "《安全生产奖惩管理办法》第五条");
        person(j, "3", "200", "连夜完成隐患整改", "《安全生产奖惩管理办法》第六条");
        startChain(j);
        j = jh("1", "安全生产月先进个人奖励", "安全生产月活动表现突出");
        person(j, "2", "500", "组织部门隐患自查", "《安全生产月活动方案》第三条");
        startChain(j);
        approve(j);
        j = jh("2", "隐患整改超期考核", "隐患未在期限内完成整改");
        person(j, "2", "100", "整改超期三天", "《隐患排查治理制度》第十二条");
        startChain(j);
        j = jh("2", "违章作业考核", "检修时未办理作业票");
        person(j, "3", "50", "未办理动火作业票", "《作业许可管理制度》第八条");
        startChain(j);
        approve(j);
        approve(j);
        approve(j);
    }

    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private void addUser(String id, String account, String realName, String role, String dept, boolean head,
                         String avatar) {
        User u = new User();
        u.id = id;
        u.account = account;
        u.password = md5("123456");
        u.realName = realName;
        u.nickName = realName;
        u.roleName = role;
        u.deptId = dept;
        u.deptHead = head;
        u.avatar = avatar;
        users.put(id, u);
    }

    private Hazard hazard(String title, String checkType, String type, String level, String describe, LocalDate day) {
        Hazard h = new Hazard();
        h.id = nextId("hazard", 100);
        h.hiddenTitle = title;
        h.checkType = checkType;
        h.hazardType = type;
        h.hazardLevel = level;
        h.hiddenDescribe = describe;
        h.discoveryTime = day.atTime(10, 0).format(TIME);
        h.checkUnit = "生产部";
        h.checkName = "张三";
        h.discoveryUser = "1";
        h.responsiblePerson = "2";
        h.mendDept = "11";
        h.hiddenStatus = 1;
        h.postpone = 1;
        hazards.put(h.id, h);
        return h;
    }

    private static void mending(Hazard h, LocalDate deadline) {
        h.hiddenStatus = 2;
        h.mendUser = "3";
        h.mendDate = deadline.format(DAY);
        h.prePlan = "现场设置警示标识，专人看护";
    }

    private void mended(Hazard h) {
        h.hiddenStatus = 5;
        h.planDescribe = "更换老化部件并复查";
        h.mendAmount = 500.0;
        h.completeTime = now();
        h.mendRemark = "已整改完毕";
        h.mendAttach.add(addFile("mended.png", "image/png", png(0x40A060)).attachId);
    }

    private CheckTable table(String name, String[][] items) {
        CheckTable t = new CheckTable();
        t.id = nextId("table", 300);
        t.name = name;
        t.riskName = "风险点";
        t.dangerSourceName = "危险源";
        t.jobStepName = "作业步骤";
        t.hazardFactorsName = "危险因素";
        t.conMeasName = "管控措施";
        for (String[] i : items) {
            String[] row = new String[6];
            row[0] = nextId("item", 310);
            System.arraycopy(i, 0, row, 1, 5);
            t.items.add(row);
        }
        tables.put(t.id, t);
        return t;
    }

    /** A plan filled by zhangsan, led by zhaoliu, with lisi and the given member. */
    private Plan plan(String name, CheckTable t, LocalDate day, String member) {
        Plan p = new Plan();
        p.id = nextId("plan", 200);
        p.planName = name;
        p.checkId = t.id;
        p.fillerId = "1";
        p.leaderId = "4";
        p.memberIds.addAll(Arrays.asList("2", member));
        p.planDate = day;
        plans.put(p.id, p);
        return p;
    }

    /** Leader first, then the members. */
    static List<String> confirmers(Plan p) {
        List<String> out = new ArrayList<>();
        out.add(p.leaderId);
        for (String m : p.memberIds) if (!out.contains(m)) out.add(m);
        return out;
    }

    Confirm confirm(Plan p, String userId) {
        Confirm c = new Confirm();
        c.id = nextId("confirm", 600);
        c.userId = userId;
        p.confirms.add(c);
        return c;
    }

    private Jh jh(String type, String name, String cause) {
        Jh j = new Jh();
        j.id = nextId("jh", 400);
        j.jhType = type;
        j.jhName = name;
        j.jhCause = cause;
        j.jhYearMonth = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy-MM"));
        j.approvers = new String[]{"4", "5", "6"};
        jhs.put(j.id, j);
        return j;
    }

    private void person(Jh j, String userId, String amount, String cause, String gist) {
        JhPerson p = new JhPerson();
        p.userId = userId;
        p.amount = amount;
        p.cause = cause;
        p.gists.add(new String[]{nextId("gist", 800), gist});
        j.people.add(p);
    }

    /** The first approver gets a to-do (kind 3 for rewards, 4 for assessments). */
    void startChain(Jh j) {
        addTodo("1".equals(j.jhType) ? 3 : 4, j.approvers[j.step], j.id, JH_AUDITS[j.step]);
    }

    /** The current approver's to-do is done; the next one gets a to-do, or the record is approved. */
    void approve(Jh j) {
        for (Todo t : todos) {
            if (t.refId.equals(j.id) && t.obj >= 3 && t.status == 1) {
                t.status = 2;
                t.time = now();
            }
        }
        j.affirmTimes[j.step] = now();
        j.step++;
        if (j.step < 3) startChain(j);
        else j.jhStatus = "2";
    }
}
