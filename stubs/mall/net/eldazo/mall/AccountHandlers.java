// Stands in for the mall server's methods for accounts (register, verification codes, forgotten username and
// password, area codes, the profile's completion) and the qualifications (records, image upload, the postal address):
// each handler does the work on the in-memory Store. Uploaded and seeded images are kept in memory and served back
// at /files/?name=NAME on this server.
package net.eldazo.mall;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;

import static net.eldazo.mall.Handlers.COMMON;
import static net.eldazo.mall.Handlers.MEMBER;
import static net.eldazo.mall.Handlers.PASSPORT;
import static net.eldazo.mall.Handlers.array;

class AccountHandlers {
    static void install(final MallServer server, final Store store) {
        final Map<String, byte[]> files = new HashMap<>();
        final SecureRandom random = new SecureRandom();
        // The seeded pictures (examples, templates, the seed accounts' records) are drawn once.
        for (JSONObject type : store.qualifytypes) {
            picture(files, type.getString("example"));
            picture(files, type.getString("template"));
        }
        for (Store.Account account : store.accounts()) {
            for (JSONObject aptitude : account.aptitudes)
                picture(files, aptitude.getString("pic"));
        }

        server.put(COMMON, "ypzdw.common.mobileverify.get", false, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                String code = String.format("%06d", random.nextInt(1000000));
                store.codes.put(call.args.getString("phone") + "/" + call.args.getIntValue("busitype"), code);
                System.out.println("mall: verification code " + code + " for " + call.args.getString("phone")
                        + " (busitype " + call.args.getIntValue("busitype") + ")");
                return new JSONArray();
            }
        });
        server.put(COMMON, "ypzdw.common.mobileverify.check", false, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                checkCode(store, call.args.getString("phone"), call.args.getString("code"), call.args.getIntValue("busitype"));
                return new JSONArray();
            }
        });
        server.put(COMMON, "ypzdw.common.getareacode", false, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                // "province|city|district", parts may be "null": the deepest part found under its parent gives the code.
                long code = 0;
                for (String name : call.args.getString("name").split("\\|")) {
                    JSONObject area = store.area(code, name);
                    if (area == null)
                        break;
                    code = area.getLongValue("c");
                }
                if (code == 0)
                    throw new MallServer.Fail("您所在的地区暂未开通");
                JSONObject area = new JSONObject();
                area.put("areacode", code);
                return array(area);
            }
        });
        server.put(PASSPORT, "ypzdw.passport.pur.regist", false, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                String uname = call.args.getString("uname");
                String phone = call.args.getString("phone");
                if (store.account(uname) != null)
                    throw new MallServer.Fail("该用户名已被注册");
                for (Store.Account other : store.accounts()) {
                    if (phone.equals(other.mobile))
                        throw new MallServer.Fail("该手机号已被注册");
                }
                Store.Account account = new Store.Account();
                account.uname = uname;
                account.upwd = call.args.getString("upwd");
                account.mobile = phone;
                account.areacode = call.args.getLongValue("areacode");
                account.utype = call.args.getIntValue("utype");
                account.company = "";
                account.linkname = "";
                account.street = "";
                store.add(account);
                JSONObject session = new JSONObject();
                session.put("session", store.login(account));
                return array(session);
            }
        });
        server.put(PASSPORT, "ypzdw.passport.user.forget", false, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                String phone = call.args.getString("umobile");
                checkCode(store, phone, call.args.getString("ucode"), 2);
                JSONArray names = new JSONArray();
                for (Store.Account account : store.accounts()) {
                    if (phone.equals(account.mobile))
                        names.add(new JSONObject().fluentPut("name", account.uname));
                }
                if (names.isEmpty())
                    throw new MallServer.Fail("该手机号未注册");
                store.codes.remove(phone + "/2");
                return names;
            }
        });
        server.put(PASSPORT, "ypzdw.passport.pwd.forget", false, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                String phone = call.args.getString("umobile");
                checkCode(store, phone, call.args.getString("ucode"), 1);
                Store.Account account = store.account(call.args.getString("uname"));
                if (account == null || !phone.equals(account.mobile))
                    throw new MallServer.Fail("用户名与手机号不匹配");
                account.upwd = call.args.getString("upwd");
                store.codes.remove(phone + "/1");
                return new JSONArray();
            }
        });
        server.put(MEMBER, "ypzdw.members.info.complete", true, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                String extendcode = call.args.getString("extendcode");
                if (extendcode != null) {
                    boolean known = false;
                    for (Store.Account other : store.accounts())
                        known |= extendcode.equals(other.mobile);
                    if (!known)
                        throw new MallServer.Fail("推广码不存在");
                }
                Store.Account account = call.account;
                account.company = call.args.getString("company");
                account.linkname = call.args.getString("linkman");
                account.areacode = call.args.getLongValue("areacode");
                account.extendcode = extendcode;
                account.utype = call.args.getIntValue("utype");
                account.approvestatus = 1;
                return new JSONArray();
            }
        });
        server.put(MEMBER, "ypzdw.members.aptitude.get", true, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                // One row per type; with typeid (and aid) sent, only that type's row.
                JSONArray rows = new JSONArray();
                for (JSONObject type : store.qualifytypes) {
                    if (call.args.containsKey("typeid") && call.args.getIntValue("typeid") != type.getIntValue("typeid"))
                        continue;
                    JSONObject record = null;
                    for (JSONObject each : call.account.aptitudes) {
                        if (each.getIntValue("typeid") == type.getIntValue("typeid"))
                            record = each;
                    }
                    JSONObject row = new JSONObject(true);
                    row.put("aid", record == null ? 0 : record.getLongValue("aid"));
                    row.put("name", type.getString("name"));
                    row.put("example", url(server, type.getString("example")));
                    row.put("template", url(server, type.getString("template")));
                    row.put("picPath", "");
                    row.put("typeid", type.getIntValue("typeid"));
                    row.put("starttime", record == null ? 0 : record.getLongValue("starttime"));
                    row.put("endtime", record == null ? 0 : record.getLongValue("endtime"));
                    row.put("note", record == null ? "" : record.getString("note"));
                    row.put("pic", record == null ? "" : url(server, record.getString("pic")));
                    int status = record == null ? -3 : record.getIntValue("status");
                    if (status == 1 && row.getLongValue("endtime") != 0 && row.getLongValue("endtime") < store.now())
                        status = -2;
                    row.put("status", status);
                    rows.add(row);
                }
                if (rows.isEmpty())
                    throw new MallServer.Fail("资质类型不存在");
                return rows;
            }
        });
        server.put(MEMBER, "ypzdw.members.aptitude.manage", true, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                // A new picture waits for review. It replaces a record's old one, which keeps its validity
                // times; a new record (aid 0) has none until approval.
                int typeid = call.args.getIntValue("typeid");
                long aid = call.args.getLongValue("aid");
                JSONObject record = null;
                for (JSONObject each : call.account.aptitudes) {
                    if (each.getLongValue("aid") == aid && each.getIntValue("typeid") == typeid)
                        record = each;
                }
                if (aid == 0) {
                    boolean known = false;
                    for (JSONObject type : store.qualifytypes)
                        known |= type.getIntValue("typeid") == typeid;
                    if (!known)
                        throw new MallServer.Fail("资质类型不存在");
                    record = new JSONObject(true);
                    record.put("aid", store.nextId());
                    record.put("typeid", typeid);
                    record.put("starttime", 0);
                    record.put("endtime", 0);
                    call.account.aptitudes.add(record);
                } else if (record == null) {
                    throw new MallServer.Fail("资质不存在");
                }
                record.put("pic", call.args.getString("pic"));
                record.put("status", 0);
                record.put("note", "");
                JSONObject answer = new JSONObject();
                answer.put("aid", record.getLongValue("aid"));
                return answer;
            }
        });
        server.put(MEMBER, "ypzdw.members.aptitude.delete", true, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                for (Iterator<JSONObject> it = call.account.aptitudes.iterator(); it.hasNext(); ) {
                    if (it.next().getLongValue("aid") == call.args.getLongValue("aid")) {
                        it.remove();
                        return new JSONArray();
                    }
                }
                throw new MallServer.Fail("资质不存在");
            }
        });
        server.put(MEMBER, "ypzdw.members.aptitude.address", true, new MallServer.Handler() {
            @Override
            public Object handle(MallServer.Call call) {
                JSONObject post = new JSONObject(true);
                post.putAll(store.qualifypost);
                post.put("num", store.qualifytypes.size());
                return array(post);
            }
        });
        server.putRaw("/common/imageupload", false, new MallServer.RawHandler() {
            @Override
            public Object handle(MallServer.Raw call) {
                // multipart/form-data: the part named "pic" is kept and served back at the URL answered.
                String type = call.contentType == null ? "" : call.contentType;
                if (!type.contains("boundary="))
                    throw new MallServer.Fail("请上传图片");
                byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
                byte[] body = call.body;
                int at = indexOf(body, boundary, 0);
                while (at >= 0) {
                    int head = at + boundary.length + 2;
                    int data = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
                    int next = indexOf(body, boundary, head);
                    if (data < 0 || next < 0)
                        break;
                    String headers = new String(body, head, data - head, StandardCharsets.UTF_8);
                    if (headers.contains("name=\"pic\"") && next - 2 > data + 4) {
                        String path = "/files/upload-" + store.nextId() + ".jpg";
                        files.put(path, Arrays.copyOfRange(body, data + 4, next - 2));
                        JSONObject answer = new JSONObject();
                        answer.put("pic", url(server, path));
                        return answer;
                    }
                    at = next;
                }
                throw new MallServer.Fail("请上传图片");
            }
        });
        server.putRaw("/files/", false, new MallServer.RawHandler() {
            @Override
            public Object handle(MallServer.Raw call) {
                byte[] file = files.get("/files/" + call.query.get("name"));
                if (file == null)
                    throw new MallServer.Fail("文件不存在");
                return file;
            }
        });
    }

    /** The verification code sent to the phone for that business, or a Fail the app shows. */
    private static void checkCode(Store store, String phone, String code, int busitype) {
        String sent = store.codes.get(phone + "/" + busitype);
        if (sent == null || !sent.equals(code))
            throw new MallServer.Fail("验证码错误");
    }

    /** A file kept here ("/files/NAME") as the URL that the device loads; any other text stays as it is. */
    private static String url(MallServer server, String path) {
        return path == null || !path.startsWith("/files/") ? path : server.url() + "/files/?name=" + path.substring(7);
    }

    /** A plain picture for a seeded path, so that examples, templates and seeded records show something. */
    private static void picture(Map<String, byte[]> files, String path) {
        if (path == null || !path.startsWith("/files/"))
            return;
        BufferedImage image = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xE8F4FA));
        g.fillRect(0, 0, 240, 160);
        g.setColor(new Color(0x00A1D9));
        g.drawRect(8, 8, 223, 143);
        g.fillRect(24, 28, 80 + Math.abs(path.hashCode() % 100), 12);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        files.put(path, out.toByteArray());
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = Math.max(from, 0); i + part.length <= data.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j])
                j++;
            if (j == part.length)
                return i;
        }
        return -1;
    }
}
