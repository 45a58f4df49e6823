/*
 * Turns a numeric error code into feedback for the user: code 20023 only shows a toast, codes
 * 10002 and 10003 show a toast and then open LoginActivity, and any other code does nothing.
 */
package com.cysato.util;

import android.content.Context;
import android.content.Intent;

import com.cysato.my.LoginActivity;
import com.ugiant.util.AbToastUtil;

/**
 * 错误代码处理类
 */
public class ErrorCodeHandler {

    public static void sethandler(Context context, int code) {
        switch (code) {
            case 20023:
                AbToastUtil.showToastInThread(context, "\u8bbe\u5907\u4e0d\u5728\u7ebf\uff0c\u4f46\u662f\u672a\u88ab\u7528\u6237\u6dfb\u52a0");
                break;
            // 10003 has no statements of its own and falls through, so it gets exactly the same
            // toast and login redirect as 10002.
            case 10003:
            case 10002:
                AbToastUtil.showToastInThread(context, "\u60a8\u7684\u5e10\u53f7\u5df2\u8fc7\u671f,\u8bf7\u91cd\u65b0\u767b\u5f55!");
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
                break;
        }
    }

}
