package com.drarorex.sdk.login.utils.listener;

public interface OnBindProcessListener {
    /**
     * 绑定成功的回调
     * 绑定成功后只刷新绑定信息，wnickname,authType,phone,token都是不可用的
     */
    void onSuccess(String token, int accountId, String way);

    /**
     * 绑定失败的回调，
     * 失败后只提示,不做其他操作
     */
    void onFail(int code, String msg);

    /**
     * 绑定取消的回调
     * 这个方法必须此模块处理，不能当作失败回调走
     */
    void onCancel();

    /**
     * 用户本地状态变更(现在包括首次绑定和苹果账号绑定变更)
     *
     * @param code 1表示首次绑定 2表示苹果账号直接绑定二次绑定替换的新角色
     * @param msg  留空
     */
    void onBindEvent(int code, String msg);
}
