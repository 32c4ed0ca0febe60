/*
 * Turns the negative result codes of the native routing calls into unchecked exceptions, each
 * carrying its code. Six known codes each have one shared instance, and createByCode returns that
 * instance; any other code gets a new instance.
 */
package gdt.infra.l5;

//根本原因是业务程序通过L5 Api的ApiRouteResultUpdate接口上报的所有被调机器的请求结果为<0 的比例在大于20%，上层原因：业务程序的上报逻辑有误
//系统错误
//发送命令到L5 Agent失败：应该是L5 Agent没有启动
//从L5 Agent接收响应失败：L5 Agent没有启动，或者是cpu过高，L5 Agent响应超时

/**
 * L5异常。
 * 所有的异常都有一个代码(参考常量)
 */

public class L5Exception extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public static final L5Exception NO_NATIVE = new L5Exception(-1, "L5 JNI 库未加载成功");
    public static final L5Exception UNKNOWN = new L5Exception(-2, "未知异常");
    public static final L5Exception OVERLOAD = new L5Exception(-10000, "服务整体过载：根本原因是业务程序通过L5 Api的ApiRouteResultUpdate接口上报的所有被调机器的请求结果为<0 的比例在大于20%，上层原因：业务程序的上报逻辑有误");
    public static final L5Exception SYSTEM_ERROR = new L5Exception(-9998, "系统错误");
    public static final L5Exception REQUEST_ERROR = new L5Exception(-9997, "发送命令到L5 Agent失败：应该是L5 Agent没有启动");
    public static final L5Exception RESPONSE_ERROR = new L5Exception(-9996, "从L5 Agent接收响应失败：L5 Agent没有启动，或者是cpu过高，L5 Agent响应超时");

    private int code;

    /**
     * Matches the code against each constant in turn. For example, -9997 returns the shared
     * REQUEST_ERROR, while -5 builds a new exception whose message ends in -5. A shared instance
     * keeps the stack trace recorded when the class was initialised, not the trace of the place
     * where it is thrown.
     */
    static L5Exception createByCode(int code) {
        if (code == NO_NATIVE.code) {
            return NO_NATIVE;
        } else if (code == UNKNOWN.code) {
            return UNKNOWN;
        } else if (code == OVERLOAD.code) {
            return OVERLOAD;
        } else if (code == SYSTEM_ERROR.code) {
            return SYSTEM_ERROR;
        } else if (code == REQUEST_ERROR.code) {
            return REQUEST_ERROR;
        } else if (code == RESPONSE_ERROR.code) {
            return RESPONSE_ERROR;
        } else {
            return new L5Exception(code, "其他异常: " + code);
        }
    }

    /**
     * Private, so instances come only from the constants or from createByCode.
     */
    private L5Exception(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }


}
