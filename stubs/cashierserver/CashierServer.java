/*
 * Stand-in for the cashier backend the app posts to (https://<host>/api/cashierV3/<name>, form
 * posts, answers {code, msg, data}, code 99999 meaning "log in again"). Written from the app's
 * callers; plain JDK (com.sun.net.httpserver), every answer made from the state kept here.
 *
 * Start:  java -cp <classes> cashierserver.CashierServer 8090     (tests: CashierServer.start(0))
 *
 * Seeded state: store "20001" 示例门店, offering invoice types 01, 04 and 10; one cashier,
 * account "wwt001", password "Wwt123456" (the app sends the lowercase MD5 hex of it), user id
 * 1001, roles 收银员 and 店长, rights 100001-100004 (type-1 menu entries), one type-2 entry
 * (会员中心, page /page/member, also the QR code on receipts) and one notice (page /page/notice).
 * Offered app version: 2.
 *
 * Money: requests carry fen, answers carry yuan as text ("12.50"); times are seconds.
 * payMethod 1 WeChat (pay codes 10-15...), 2 Alipay (25-30...), 3 UnionPay (bank card numbers 62...,
 * 16-19 digits, which may pay again); status 0 unconfirmed, 1 paid, 2 failed; orderType 1 sale,
 * 2 refund. A scan payment above 1000.00 yuan waits for the payer's password: microPay answers
 * code -1 and the next commonQuery finds it paid.
 * Invoice status 1 to issue, 2 issued, 3 reversed (red).
 *
 * GET addresses on this server play the customer's phone and the files the app loads:
 *   /pay/<code>?amount=<fen>[&payMethod=1|2]   pays by the store's money code; answers the
 *                                              cmd 11 push message of the new order
 *   /find/<code>?orderId=<id>[,<id>...]        the customer's scan of a search code names the
 *                                              orders that searchByCode then gives
 *   /apply/<code>?buyerName=<name>[&taxNo=..]  applies for the invoice behind an invoice QR
 *                                              code; answers the cmd 13 push message
 *   /invoice/<id>, /page/<name>, /static/<name>.png, /download/<file>
 */
package cashierserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CashierServer implements HttpHandler {

    private static final int OFFERED_VERSION = 2;
    private static final String APK = "wwtpos-2.apk";
    private static final long PASSWORD_FEN = 100000;
    private static final int PAGE = 10;

    static class Fail extends Exception {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static class User {
        int id = 1001;
        String account = "wwt001";
        String pwdMd5 = md5("Wwt123456");
        String name = "王小明";
        String mobile = "13800000000";
        List<String> roles = Arrays.asList("收银员", "店长");
        String token;
        String moneyCode;
    }

    static class Order {
        int id;
        String orderId, transactionId = "";
        int userId, orderType, payMethod, status;
        long fen, ctime, refunded;
        Order src;
        Invoice invoice;
    }

    static class Invoice {
        int id;
        String type, buyerName, taxNo, reqNo, invoiceCode = "", invoiceNo = "";
        long fen, ctime;
        int status = 1;
    }

    static class Apply {
        String type;
        long fen, deadline;
        Order order;
        boolean used;
    }

    private HttpServer http;
    /** This server's address as the request named it, for the addresses handed out. */
    private String base;
    private final SecureRandom rnd = new SecureRandom();
    private final String storeNo = "20001";
    private final String storeName = "示例门店";
    private final String remark = "谢谢惠顾，欢迎再次光临";
    private final User user = new User();
    private final Map<String, Integer> billTypes = new LinkedHashMap<>();
    private final Map<String, String> invoiceCodes = new HashMap<>();
    private final Map<String, String[]> pages = new LinkedHashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Invoice> invoices = new ArrayList<>();
    private final Set<String> usedAuthCodes = new HashSet<>();
    private final Map<String, List<Order>> finds = new HashMap<>();
    private final Map<String, Apply> applies = new HashMap<>();
    private final Set<String> printJobs = new HashSet<>();
    private final Map<String, Integer> invoiceSeq = new HashMap<>();
    private final Map<String, String> nextAnswers = new HashMap<>();

    public CashierServer() {
        billTypes.put("01", 1);
        billTypes.put("04", 1);
        billTypes.put("10", 1);
        invoiceCodes.put("01", "044001700111");
        invoiceCodes.put("04", "044001700112");
        invoiceCodes.put("10", "044002000111");
        pages.put("member", new String[]{"会员中心", "查看门店会员与积分"});
        pages.put("notice", new String[]{"收银台新增扫码查单功能", "在首页点“扫码查单”，请顾客扫码即可找到其订单。"});
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        CashierServer s = start(port);
        System.out.println("cashier server on http://127.0.0.1:" + s.getPort() + "  (account wwt001 / Wwt123456)");
    }

    public static CashierServer start(int port) throws IOException {
        CashierServer s = new CashierServer();
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.http.createContext("/", s);
        s.http.start();
        return s;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Tests: the next call of the API name gets this body instead of its own answer. */
    public synchronized void answerNext(String name, String body) {
        nextAnswers.put(name, body);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        // The raw target, because a doubled leading slash ("//api/...") would parse as a host.
        String path = ex.getRequestURI().toString().replaceAll("[?#].*", "").replaceAll("^/+", "/");
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
        String type = "application/json;charset=utf-8";
        byte[] out;
        int status = 200;
        synchronized (this) {
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host != null ? host : "127.0.0.1:" + getPort());
            String seg = path.substring(path.indexOf('/', 1) + 1);
            try {
                if (path.startsWith("/api/cashierV3/")) {
                    out = utf8(api(path.substring(15), p, ex.getRequestHeaders().getFirst("Authorization")));
                } else if (path.startsWith("/pay/")) {
                    out = utf8(customerPay(seg, p, ex.getRequestHeaders().getFirst("User-Agent")));
                } else if (path.startsWith("/find/")) {
                    out = utf8(customerFind(seg, p));
                } else if (path.startsWith("/apply/")) {
                    out = utf8(customerApply(seg, p));
                } else if (path.startsWith("/invoice/")) {
                    type = "text/html;charset=utf-8";
                    out = utf8(invoicePage(seg));
                } else if (path.startsWith("/page/") && pages.containsKey(seg)) {
                    type = "text/html;charset=utf-8";
                    out = utf8(html(pages.get(seg)[0], "<p>" + esc(pages.get(seg)[1]) + "</p>"));
                } else if (path.startsWith("/static/") && seg.endsWith(".png")) {
                    type = "image/png";
                    out = png(48, seg.hashCode() & 0xffffff);
                } else if (path.equals("/download/" + APK)) {
                    type = "application/vnd.android.package-archive";
                    out = apk();
                } else {
                    type = "text/plain;charset=utf-8";
                    status = 404;
                    out = utf8("not found: " + path);
                }
            } catch (Fail f) {
                out = utf8(answer(f.code, f.getMessage(), null));
            } catch (RuntimeException e) {
                status = 500;
                out = utf8(answer(1, "服务器错误：" + e, null));
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    // ---------------------------------------------------------------- API

    private String api(String name, Map<String, String> p, String authorization) throws Fail {
        if (nextAnswers.containsKey(name)) {
            return nextAnswers.remove(name);
        }
        if (name.equals("sign")) {
            return sign(p);
        }
        User u = auth(authorization);
        if (name.equals("home")) {
            return home();
        } else if (name.equals("checkUpdate")) {
            int v = (int) number(p.get("version"), "版本号有误");
            return ok("成功", obj("isUpdate", v < OFFERED_VERSION ? 1 : 0, "isForce", 0,
                    "downLoadUrl", base + "/download/" + APK));
        } else if (name.equals("orderList")) {
            return orderList(p);
        } else if (name.equals("getOrderDetail")) {
            return ok("成功", orderJson(order(p.get("orderId")), 2));
        } else if (name.equals("microPay")) {
            return microPay(p, u);
        } else if (name.equals("commonQuery")) {
            Order o = order(p.get("orderId"));
            if (o.status == 0) {
                o.status = 1;
            }
            return ok("成功", orderJson(o, 1));
        } else if (name.equals("refund")) {
            return refund(p, u);
        } else if (name.equals("getMoneyCode")) {
            if (u.moneyCode == null) {
                u.moneyCode = token();
            }
            return ok("成功", base + "/pay/" + u.moneyCode);
        } else if (name.equals("getSearchCode")) {
            String code = token();
            finds.put(code, null);
            return ok("成功", obj("url", base + "/find/" + code, "code", code));
        } else if (name.equals("searchByCode")) {
            String code = p.get("code");
            if (code == null || !finds.containsKey(code)) {
                throw new Fail(1, "检索码无效");
            }
            if (finds.get(code) == null) {
                throw new Fail(1, "等待顾客扫码");
            }
            List<Object> list = new ArrayList<>();
            for (Order o : finds.get(code)) {
                list.add(orderJson(o, 0));
            }
            return ok("成功", obj("list", list));
        } else if (name.equals("countShift")) {
            return ok("成功", shift(u, number(p.get("stime"), "时间有误"), number(p.get("etime"), "时间有误")));
        } else if (name.equals("sentShiftMsg")) {
            number(p.get("stime"), "时间有误");
            number(p.get("etime"), "时间有误");
            return ok("交接班信息已发送", null);
        } else if (name.equals("signOut")) {
            u.token = null;
            return ok("已下班", null);
        } else if (name.equals("getBillType")) {
            List<Object> list = new ArrayList<>();
            for (String t : billTypes.keySet()) {
                list.add(obj("type", t, "flag", billTypes.get(t)));
            }
            return ok("成功", list);
        } else if (name.equals("getInvoiceQrCode")) {
            return invoiceQrCode(p);
        } else if (name.equals("getInvoiceList")) {
            return invoiceList(p);
        } else if (name.equals("getInvoiceDetail")) {
            return ok("成功", base + "/invoice/" + invoice(p.get("id")).id);
        } else if (name.equals("openPaperTicket")) {
            Invoice inv = invoice(p.get("id"));
            if (inv.type.equals("10")) {
                throw new Fail(1, "电子发票无需开具纸质发票");
            }
            if (inv.status != 1) {
                throw new Fail(1, "该发票已开具");
            }
            issue(inv);
            return ok("开票请求已提交", null);
        } else if (name.equals("getTicketCode")) {
            Invoice inv = invoice(p.get("id"));
            if (inv.invoiceNo.equals("")) {
                throw new Fail(1, "发票尚未开具");
            }
            return ok("成功", obj("fpdm", inv.invoiceCode, "fphm", inv.invoiceNo));
        } else if (name.equals("printTicket")) {
            Invoice inv = invoiceByNumber(p);
            if (inv.type.equals("10") || inv.status == 1) {
                throw new Fail(1, "该发票不能打印");
            }
            String job = token();
            printJobs.add(job);
            return ok("打印任务已提交", job);
        } else if (name.equals("searchPrintStatus")) {
            if (!printJobs.remove(p.get("code"))) {
                throw new Fail(1, "打印任务不存在");
            }
            return ok("打印完成", null);
        } else if (name.equals("openRedTicket")) {
            Invoice inv = invoiceByNumber(p);
            if (inv.status != 2) {
                throw new Fail(1, "该发票当前不能冲红");
            }
            inv.status = 3;
            return ok("冲红成功", null);
        }
        throw new Fail(1, "接口不存在：" + name);
    }

    private String sign(Map<String, String> p) throws Fail {
        String acc = p.get("account");
        String pwd = p.get("password");
        if (acc == null || acc.equals("") || pwd == null || pwd.equals("")) {
            throw new Fail(1, "账号和密码不能为空");
        }
        if (!acc.equals(user.account) || !pwd.equalsIgnoreCase(user.pwdMd5)) {
            throw new Fail(1, "账号或密码错误");
        }
        user.token = token();
        return ok("登录成功", obj("token", user.token, "time", now(),
                "user", obj("id", user.id, "name", user.name, "headImg", base + "/static/head.png",
                        "account", user.account, "mobile", user.mobile, "roles", user.roles),
                "store", obj("name", storeName, "storeNo", storeNo)));
    }

    private User auth(String authorization) throws Fail {
        String s = null;
        try {
            s = new String(Base64.getDecoder().decode(authorization.trim()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // a missing or undecodable header is stale as well
        }
        if (user.token == null || !(user.token + user.account).equals(s)) {
            throw new Fail(99999, "登录已失效，请重新登录");
        }
        return user;
    }

    private String home() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        long day = c.getTimeInMillis() / 1000;
        int num = 0;
        long sum = 0;
        for (Order o : orders) {
            if (o.orderType == 1 && o.status == 1 && o.ctime >= day && o.ctime < day + 86400) {
                num++;
                sum += o.fen;
            }
        }
        List<Object> menu = new ArrayList<>();
        String[] rights = {"交接班", "订单", "扫码查单", "发票"};
        for (int i = 0; i < rights.length; i++) {
            menu.add(obj("id", 100001 + i, "type", 1, "title", rights[i]));
        }
        menu.add(obj("id", 200001, "type", 2, "title", pages.get("member")[0], "description", pages.get("member")[1],
                "iconUrl", base + "/static/member.png", "vurl", base + "/page/member"));
        List<Object> notice = new ArrayList<>();
        notice.add(obj("title", pages.get("notice")[0], "vurl", base + "/page/notice"));
        return ok("成功", obj("menu", menu, "notice", notice, "todayCount", obj("num", num,
                "totalAmount", yuan(sum), "orderPrice", yuan(num == 0 ? 0 : Math.round((double) sum / num)))));
    }

    private String orderList(Map<String, String> p) throws Fail {
        long st = number(p.get("stime"), "时间有误");
        long et = number(p.get("etime"), "时间有误");
        if (st > et) {
            throw new Fail(1, "开始时间不能晚于结束时间");
        }
        long type = opt(p, "orderType", 0);
        long pay = opt(p, "payMethod", 0);
        long status = opt(p, "status", -1);
        long cursor = opt(p, "id", 0);
        int count = 0;
        long sum = 0;
        List<Object> list = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order o = orders.get(i);
            if (o.ctime < st || o.ctime > et || (type != 0 && o.orderType != type)
                    || (pay != 0 && o.payMethod != pay) || (status != -1 && o.status != status)) {
                continue;
            }
            count++;
            sum += o.fen;
            if ((cursor == 0 || o.id < cursor) && list.size() < PAGE) {
                list.add(orderJson(o, 0));
            }
        }
        return ok("成功", obj("total", obj("count", count, "sum", new BigDecimal(yuan(sum))), "list", list));
    }

    private String microPay(Map<String, String> p, User u) throws Fail {
        long fen = amount(p.get("amount"));
        String code = p.get("authCode");
        if (code == null || !code.matches("\\d{16,24}")) {
            throw new Fail(1, "付款码无效");
        }
        int prefix = Integer.parseInt(code.substring(0, 2));
        int payMethod = prefix >= 10 && prefix <= 15 ? 1 : prefix >= 25 && prefix <= 30 ? 2
                : code.matches("62\\d{14,17}") ? 3 : 0;
        if (payMethod == 0) {
            throw new Fail(1, "不支持的付款码");
        }
        if (payMethod != 3 && !usedAuthCodes.add(code)) {
            throw new Fail(1, "付款码已使用，请顾客刷新付款码");
        }
        Order o = newOrder(1, payMethod, fen, u);
        o.transactionId = (payMethod == 1 ? "4200" : "2088") + o.orderId;
        if (fen > PASSWORD_FEN) {
            o.status = 0;
            return answer(-1, "等待顾客输入支付密码", obj("orderId", o.orderId, "transactionId", o.transactionId,
                    "payMethod", o.payMethod));
        }
        o.status = 1;
        return ok("支付成功", orderJson(o, 1));
    }

    private String refund(Map<String, String> p, User u) throws Fail {
        Order o = order(p.get("orderId"));
        Order src = o.orderType == 2 ? o.src : o;
        if (src.status != 1) {
            throw new Fail(1, "订单未支付成功，不能退款");
        }
        long fen = amount(p.get("amount"));
        if (fen > src.fen - src.refunded) {
            throw new Fail(1, "退款金额超过可退金额" + yuan(src.fen - src.refunded) + "元");
        }
        Order r = newOrder(2, src.payMethod, fen, u);
        r.src = src;
        r.status = 1;
        src.refunded += fen;
        Map<String, Object> data = orderJson(r, 1);
        data.put("refNo", src.orderId);
        data.put("refAmount", yuan(src.fen));
        data.put("refTime", src.ctime);
        data.put("refPaymethod", src.payMethod);
        return ok("退款成功", data);
    }

    /** Sums the cashier's paid sales and refunds of [stime, etime] by pay method. */
    private Map<String, Object> shift(User u, long st, long et) {
        long[][] s = new long[4][5]; // per pay method (0 = all): count, plan, actual, refundCount, refund
        for (Order o : orders) {
            if (o.userId != u.id || o.status != 1 || o.ctime < st || o.ctime > et) {
                continue;
            }
            for (int m : new int[]{0, o.payMethod}) {
                if (o.orderType == 1) {
                    s[m][0]++;
                    s[m][1] += o.fen;
                    s[m][2] += o.fen;
                } else {
                    s[m][3]++;
                    s[m][4] += o.fen;
                }
            }
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Map<String, Object> data = obj("startTime", f.format(new Date(st * 1000)), "endTime", f.format(new Date(et * 1000)),
                "cashier", u.name, "amount", yuan(0));
        String[] keys = {"total", "wechat", "ali", "unionPay"};
        for (int m = 0; m < 4; m++) {
            data.put(keys[m], obj("count", s[m][0], "planAmount", yuan(s[m][1]), "actualAmount", yuan(s[m][2]),
                    "disAmount", yuan(s[m][1] - s[m][2]), "refundAmount", yuan(s[m][4]), "refundCount", s[m][3]));
        }
        return data;
    }

    private String invoiceQrCode(Map<String, String> p) throws Fail {
        String type = p.get("invoiceType");
        if (type == null || billTypes.get(type) == null || billTypes.get(type) != 1) {
            throw new Fail(1, "门店未开通该发票类型");
        }
        long fen = amount(p.get("amount"));
        Order o = null;
        if ("1".equals(p.get("type"))) {
            o = order(p.get("orderId"));
            if (isInvoice(o) != 1) {
                throw new Fail(1, "该订单不能开票");
            }
            if (fen > o.fen) {
                throw new Fail(1, "开票金额超过订单金额");
            }
        } else if (!"2".equals(p.get("type"))) {
            throw new Fail(1, "开票方式有误");
        }
        Apply a = new Apply();
        a.type = type;
        a.fen = fen;
        a.order = o;
        a.deadline = now() + 86400;
        String code = token();
        applies.put(code, a);
        return ok("成功", obj("amt", yuan(fen), "url", base + "/apply/" + code, "time", String.valueOf(a.deadline)));
    }

    private String invoiceList(Map<String, String> p) {
        long cursor = opt(p, "id", 0);
        String type = text(p, "invoiceType");
        String code = text(p, "invoiceCode");
        String no = text(p, "invoiceNo");
        List<Object> list = new ArrayList<>();
        for (int i = invoices.size() - 1; i >= 0 && list.size() < PAGE; i--) {
            Invoice inv = invoices.get(i);
            if ((cursor == 0 || inv.id < cursor) && (type.equals("") || inv.type.equals(type))
                    && (code.equals("") || inv.invoiceCode.equals(code)) && (no.equals("") || inv.invoiceNo.equals(no))) {
                list.add(obj("id", inv.id, "buyerName", inv.buyerName, "invoiceCode", inv.invoiceCode,
                        "invoiceNo", inv.invoiceNo, "type", inv.type, "amount", yuan(inv.fen), "ctime", inv.ctime,
                        "invoiceType", Integer.parseInt(inv.type), "status", inv.status));
            }
        }
        return ok("成功", list);
    }

    // ---------------------------------------------------------------- the customer's side

    private String customerPay(String code, Map<String, String> p, String agent) throws Fail {
        if (user.moneyCode == null || !user.moneyCode.equals(code)) {
            throw new Fail(1, "收款码无效");
        }
        long fen = amount(p.get("amount"));
        long payMethod = opt(p, "payMethod", agent != null && agent.contains("AlipayClient") ? 2 : 1);
        if (payMethod != 1 && payMethod != 2) {
            throw new Fail(1, "请使用微信或支付宝扫码");
        }
        Order o = newOrder(1, (int) payMethod, fen, user);
        o.transactionId = (payMethod == 1 ? "4200" : "2088") + o.orderId;
        o.status = 1;
        Map<String, Object> push = orderJson(o, 1);
        push.put("cmd", 11);
        push.put("popup", 1);
        return ok("支付成功", push);
    }

    private String customerFind(String code, Map<String, String> p) throws Fail {
        if (!finds.containsKey(code)) {
            throw new Fail(1, "检索码无效");
        }
        List<Order> found = new ArrayList<>();
        for (String id : text(p, "orderId").split(",")) {
            if (!id.trim().equals("")) {
                found.add(order(id.trim()));
            }
        }
        if (found.isEmpty()) {
            throw new Fail(1, "请选择订单");
        }
        finds.put(code, found);
        return ok("已提交", null);
    }

    private String customerApply(String code, Map<String, String> p) throws Fail {
        Apply a = applies.get(code);
        if (a == null) {
            throw new Fail(1, "开票二维码无效");
        }
        if (a.used) {
            throw new Fail(1, "该二维码已申请开票");
        }
        if (now() > a.deadline) {
            throw new Fail(1, "开票二维码已过期");
        }
        if (text(p, "buyerName").equals("")) {
            throw new Fail(1, "请填写发票抬头");
        }
        Invoice inv = new Invoice();
        inv.id = invoices.size() + 1;
        inv.type = a.type;
        inv.fen = a.fen;
        inv.buyerName = text(p, "buyerName");
        inv.taxNo = text(p, "taxNo");
        inv.ctime = now();
        inv.reqNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", inv.id);
        invoices.add(inv);
        a.used = true;
        if (a.order != null) {
            a.order.invoice = inv;
        }
        if (inv.type.equals("10")) {
            issue(inv);
        }
        return ok("已提交开票申请", obj("cmd", 13, "id", inv.id, "type", inv.type, "status", inv.status, "amount", yuan(inv.fen), "reqNo", inv.reqNo,
                "buyerName", inv.buyerName));
    }

    private String invoicePage(String id) throws Fail {
        Invoice inv = invoice(id);
        String[] states = {"", "待开票", "已开票", "已冲红"};
        String[] kinds = {"01", "增值税专用发票", "04", "增值税普通发票", "10", "电子发票"};
        String kind = kinds[Arrays.asList(kinds).indexOf(inv.type) + 1];
        return html(kind, "<p>销售方：" + esc(storeName) + "</p><p>购买方：" + esc(inv.buyerName) + " " + esc(inv.taxNo)
                + "</p><p>金额：" + yuan(inv.fen) + "</p><p>发票代码：" + inv.invoiceCode + "</p><p>发票号码："
                + inv.invoiceNo + "</p><p>状态：" + states[inv.status] + "</p><p>开票申请号：" + inv.reqNo + "</p>");
    }

    // ---------------------------------------------------------------- state helpers

    private Order newOrder(int orderType, int payMethod, long fen, User u) {
        Order o = new Order();
        o.id = orders.size() + 1;
        o.ctime = now();
        o.orderId = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(o.ctime * 1000)) + String.format("%04d", o.id);
        o.orderType = orderType;
        o.payMethod = payMethod;
        o.fen = fen;
        o.userId = u.id;
        orders.add(o);
        return o;
    }

    private Order order(String orderId) throws Fail {
        for (Order o : orders) {
            if (o.orderId.equals(orderId)) {
                return o;
            }
        }
        throw new Fail(1, "订单不存在");
    }

    private Invoice invoice(String id) throws Fail {
        for (Invoice inv : invoices) {
            if (String.valueOf(inv.id).equals(id)) {
                return inv;
            }
        }
        throw new Fail(1, "发票不存在");
    }

    private Invoice invoiceByNumber(Map<String, String> p) throws Fail {
        for (Invoice inv : invoices) {
            if (!inv.invoiceNo.equals("") && inv.invoiceCode.equals(text(p, "invoiceCode"))
                    && inv.invoiceNo.equals(text(p, "invoiceNo"))) {
                return inv;
            }
        }
        throw new Fail(1, "发票不存在");
    }

    private void issue(Invoice inv) {
        inv.invoiceCode = invoiceCodes.get(inv.type);
        inv.invoiceNo = String.format("%08d", invoiceSeq.merge(inv.type, 1, Integer::sum));
        inv.status = 2;
    }

    private int isInvoice(Order o) {
        boolean open = o.invoice == null || o.invoice.status == 3;
        return o.orderType == 1 && o.status == 1 && o.refunded == 0 && open ? 1 : 0;
    }

    /** Level 0: a list row; 1: adds what the pay, query, refund and push readers take; 2: the detail. */
    private Map<String, Object> orderJson(Order o, int level) {
        Map<String, Object> m = obj("id", o.id, "orderId", o.orderId, "planAmount", yuan(o.fen), "actualAmount", yuan(o.fen),
                "status", o.status, "payMethod", o.payMethod, "ctime", o.ctime, "orderType", o.orderType);
        if (level >= 1) {
            String[] pays = {"", "微信", "支付宝", "银联"};
            m.put("cashier", user.name);
            m.put("storeNo", storeNo);
            m.put("storeName", storeName);
            m.put("notice", o.status != 1 ? "" : pays[o.payMethod] + (o.orderType == 1 ? "收款" : "退款") + yuan(o.fen) + "元");
            m.put("qrCode", base + "/page/member");
            m.put("remark", remark);
        }
        if (level >= 2) {
            Order src = o.src != null ? o.src : o;
            m.put("isRefund", src.status == 1 && src.refunded < src.fen ? 1 : 0);
            m.put("isInvoice", isInvoice(o));
            m.put("invoiceStatus", o.invoice != null && o.invoice.status == 2 ? 1 : 0);
            if (o.src != null) {
                m.put("srcOrderId", o.src.orderId);
                m.put("srcAmount", yuan(o.src.fen));
                m.put("srcTime", o.src.ctime);
                m.put("srcPayMethod", o.src.payMethod);
            }
        }
        return m;
    }

    // ---------------------------------------------------------------- small tools

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private String token() {
        byte[] b = new byte[16];
        rnd.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String yuan(long fen) {
        return BigDecimal.valueOf(fen, 2).toPlainString();
    }

    /** A positive whole number of fen. */
    private static long amount(String s) throws Fail {
        if (s == null || !s.matches("\\d{1,10}") || Long.parseLong(s) <= 0) {
            throw new Fail(1, "金额有误");
        }
        return Long.parseLong(s);
    }

    private static long number(String s, String msg) throws Fail {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            throw new Fail(1, msg);
        }
    }

    private static long opt(Map<String, String> p, String key, long def) {
        try {
            return Long.parseLong(p.get(key).trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static String text(Map<String, String> p, String key) {
        String s = p.get(key);
        return s == null || s.equals("null") ? "" : s.trim();
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.equals("")) {
            return;
        }
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            try {
                p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            } catch (Exception e) {
                // a pair that does not decode is left out
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>"
                + esc(title) + "</h3>" + body + "</body></html>";
    }

    /** A square PNG of one colour. */
    private static byte[] png(int size, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(raw);
        for (int y = 0; y < size; y++) {
            z.write(0);
            for (int x = 0; x < size; x++) {
                z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
            }
        }
        z.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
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

    /** The offered update: a small zip (an apk is one) naming its version. */
    private static byte[] apk() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ZipOutputStream z = new ZipOutputStream(b);
        z.putNextEntry(new ZipEntry("version.txt"));
        z.write(utf8("versionCode=" + OFFERED_VERSION + "\n"));
        z.close();
        return b.toByteArray();
    }

    // ---------------------------------------------------------------- JSON

    private static String ok(String msg, Object data) {
        return answer(0, msg, data);
    }

    private static String answer(int code, String msg, Object data) {
        StringBuilder sb = new StringBuilder();
        json(sb, obj("code", code, "msg", msg, "data", data));
        return sb.toString();
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static void json(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else if (v instanceof Map) {
            sb.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (sb.charAt(sb.length() - 1) != '{') {
                    sb.append(',');
                }
                json(sb, e.getKey());
                sb.append(':');
                json(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            for (Object o : (List<?>) v) {
                if (sb.charAt(sb.length() - 1) != '[') {
                    sb.append(',');
                }
                json(sb, o);
            }
            sb.append(']');
        } else {
            sb.append('"');
            for (char c : v.toString().toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
    }
}
