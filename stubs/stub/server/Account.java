package stub.server;

/** One user of the stand-in. */
public final class Account {
    public String account;
    public String password;
    public String phone;
    public String maskUserId;
    public String loginType;
    public String realName;
    public String idNumber;
    public String bindPhoneType;
    public boolean visitor;

    public String accountMask() {
        return mask(account, 2, 2);
    }

    public String phoneMask() {
        return mask(phone, 3, 4);
    }

    private static String mask(String s, int head, int tail) {
        if (s == null || s.isEmpty()) {
            return "";
        }
        if (s.length() <= head + tail) {
            return s.charAt(0) + "***";
        }
        return s.substring(0, head) + "****" + s.substring(s.length() - tail);
    }
}
