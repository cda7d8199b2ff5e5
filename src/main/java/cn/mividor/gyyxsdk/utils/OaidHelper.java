/*
 * Defines `OaidBack`, a one-method callback taking an OAID string, and a `get` entry point that
 * accepts it.
 */
package cn.mividor.gyyxsdk.utils;

import android.content.Context;

public class OaidHelper {
    public interface OaidBack {
        void result(String oaid);
    }

    public void get(Context context, final OaidBack oaidBack) {
    }
}
