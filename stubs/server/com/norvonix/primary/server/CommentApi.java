// Backend replacement: student comments (list, write) and exam scores (class exams, a student's result, class ranking).
package com.norvonix.primary.server;

import static com.norvonix.primary.server.State.num;
import static com.norvonix.primary.server.State.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norvonix.primary.server.BackendServer.Fail;
import com.norvonix.primary.server.BackendServer.Req;
import java.util.ArrayList;
import java.util.List;

class CommentApi {
    private final State st;

    private CommentApi(State st) { this.st = st; }

    static void register(BackendServer s) {
        CommentApi c = new CommentApi(s.state());
        s.on("phone/get_comment_student.do", c::comments);
        s.on("phone/comment_student.do", c::comment);
        s.on("phone/v1/get_all_exams.do", c::exams);
        s.on("phone/get_student_result_detail.do", c::result);
        s.on("teacher/phone/get_class_result_list.do", c::ranking);
    }

    /** One student's comments, newest first; tagid 0 = first page, forward 1 = newer than tagid, 0 = older. */
    private Object comments(Req r) {
        long student = r.l("student_id"), tag = r.l("tagid", 0);
        boolean newer = r.l("forward", 1) == 1;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : st.table("student_comments")) {
            JsonObject o = e.getAsJsonObject();
            long id = num(o, "business_id");
            if (num(o, "student_id") == student && (tag == 0 || (newer ? id > tag : id < tag))) rows.add(o);
        }
        rows.sort((x, y) -> Long.compare(num(y, "business_id"), num(x, "business_id")));
        JsonArray out = new JsonArray();
        for (JsonObject o : rows.subList(0, (int) Math.min(rows.size(), r.l("page_size", 10)))) {
            JsonObject v = o.deepCopy();
            if (!v.has("replies")) v.add("replies", new JsonArray());
            for (JsonElement e : v.getAsJsonArray("replies")) {
                JsonObject a = st.find("accounts", "account_id", num(e.getAsJsonObject(), "sender_id"));
                e.getAsJsonObject().addProperty("sender_name", a == null ? "" : str(a, "name"));
            }
            out.add(v);
        }
        return out;
    }

    private Object comment(Req r) {
        JsonObject s = st.row("students", "student_id", r.l("student_id"));
        JsonObject a = st.row("accounts", "account_id", r.l("teacher_id"));
        if (r.s("title").trim().isEmpty()) throw new Fail(1, "点评内容不能为空");
        JsonObject c = new JsonObject();
        c.addProperty("business_id", st.newId());
        c.addProperty("student_id", num(s, "student_id"));
        c.addProperty("student_name", str(s, "student_name"));
        c.addProperty("class_id", r.l("class_id", num(s, "class_id")));
        c.addProperty("title", r.s("title"));
        c.addProperty("content", r.s("content", ""));
        c.addProperty("account_id", num(a, "account_id"));
        c.addProperty("account_name", str(a, "name"));
        c.addProperty("account_url", str(a, "picture_url"));
        c.addProperty("publish_time", State.now());
        c.add("subitems", new JsonArray());
        c.add("replies", new JsonArray());
        st.table("student_comments").add(c);
        return num(c, "business_id");
    }

    private Object exams(Req r) {
        long cls = r.l("class_id");
        JsonArray out = new JsonArray();
        for (JsonElement e : st.table("exams")) {
            JsonObject x = e.getAsJsonObject();
            if (num(x, "class_id") != cls) continue;
            JsonObject v = new JsonObject();
            for (String k : new String[]{"exam_id", "exam_name", "publish_time", "publish_name"}) v.add(k, x.get(k));
            out.add(v);
        }
        return out;
    }

    /** The exams with this one's name in classes of its grade (the exam itself included). */
    private List<JsonObject> grade(JsonObject exam) {
        String g = str(st.row("classes", "class_id", num(exam, "class_id")), "grade_name");
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : st.table("exams")) {
            JsonObject x = e.getAsJsonObject();
            JsonObject c = st.find("classes", "class_id", num(x, "class_id"));
            if (str(x, "exam_name").equals(str(exam, "exam_name")) && c != null && str(c, "grade_name").equals(g)) out.add(x);
        }
        return out;
    }

    /** Scores of a subject ("" = total) per student over the given exams. */
    private static List<double[]> scores(List<JsonObject> exams, String subject) {
        List<double[]> out = new ArrayList<>();
        for (JsonObject x : exams) for (JsonElement e : x.getAsJsonArray("results")) {
            JsonObject res = e.getAsJsonObject(), sc = res.getAsJsonObject("scores");
            double v = 0;
            for (String k : sc.keySet()) if (subject.isEmpty() || k.equals(subject)) v += sc.get(k).getAsDouble();
            out.add(new double[]{num(res, "student_id"), v});
        }
        return out;
    }

    private static double score(List<double[]> all, long student) {
        for (double[] s : all) if ((long) s[0] == student) return s[1];
        throw new Fail(1, "没有该学生的成绩");
    }

    private static int rank(List<double[]> all, double v) {
        int n = 1;
        for (double[] s : all) if (s[1] > v) n++;
        return n;
    }

    private static String avg(List<double[]> all) {
        double t = 0;
        for (double[] s : all) t += s[1];
        return String.format(java.util.Locale.ROOT, "%.1f", all.isEmpty() ? 0 : t / all.size());
    }

    private static String fmt(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    /** Rows [subject, score, class avg, grade avg, class rank, grade rank], the last row the total. */
    private Object result(Req r) {
        JsonObject exam = st.row("exams", "exam_id", r.l("exam_id"));
        long student = r.l("student_id");
        List<JsonObject> cls = new ArrayList<>();
        cls.add(exam);
        List<JsonObject> grade = grade(exam);
        List<String> subjects = new ArrayList<>(exam.getAsJsonArray("results").get(0).getAsJsonObject().getAsJsonObject("scores").keySet());
        subjects.add("");
        JsonArray out = new JsonArray();
        for (String sub : subjects) {
            List<double[]> c = scores(cls, sub), g = scores(grade, sub);
            double v = score(c, student);
            JsonArray row = new JsonArray();
            row.add(sub.isEmpty() ? "总分" : sub);
            row.add(fmt(v));
            row.add(avg(c));
            row.add(avg(g));
            row.add(String.valueOf(rank(c, v)));
            row.add(String.valueOf(rank(g, v)));
            out.add(row);
        }
        return out;
    }

    private Object ranking(Req r) {
        JsonObject exam = st.row("exams", "exam_id", r.l("exam_id"));
        if (num(exam, "class_id") != r.l("class_id")) throw new Fail(1, "该班级没有这次考试");
        List<JsonObject> cls = new ArrayList<>();
        cls.add(exam);
        List<double[]> total = scores(cls, "");
        total.sort((x, y) -> Double.compare(y[1], x[1]));
        JsonArray out = new JsonArray();
        for (double[] s : total) {
            JsonObject stu = st.row("students", "student_id", (long) s[0]);
            JsonObject v = new JsonObject();
            v.addProperty("exam_id", num(exam, "exam_id"));
            v.addProperty("student_id", (long) s[0]);
            v.addProperty("student_name", str(stu, "student_name"));
            v.addProperty("student_avatar", str(stu, "picture_url"));
            v.addProperty("score", s[1]);
            v.addProperty("rank", String.valueOf(rank(total, s[1])));
            out.add(v);
        }
        return out;
    }
}
