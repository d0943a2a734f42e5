/*
 * Server-side connection error whose errorMsg gives a fixed message asking the user to contact
 * customer service.
 */
package net.eldazo.ypzdw.tool.connect;

/**
 * 服务器连接相关错误
 */
@SuppressWarnings("serial")
public class ServerError extends VolleyError {
    public ServerError() {
    }

    public ServerError(NetworkResponse response) {
        super(response);
    }

    @Override
    public String errorMsg() {
        return "远程连接错误，请联系客服";
    }
}
