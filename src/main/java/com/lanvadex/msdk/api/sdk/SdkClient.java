/*
 * Wraps one ApiClient, context, GameConfig and login callback, and sends the SDK's network
 * requests and statistics uploads. The constructor checks the INTERNET permission, then issues two
 * independent requests. One fetches an announcement and shows it in a dialog. The other fetches
 * the user IP, stores it in GameConfig, derives the shared BaseSdkController.sign from it, and
 * then uploads init stats. Most later report methods pass BaseSdkController.sign as it stands when
 * called, so they depend on the IP request having succeeded first. Online and offline reporting
 * share the BaseSdkController.loggedIn flag, so start and stop requests alternate.
 */
package com.lanvadex.msdk.api.sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import app.account.manage.GameConfig;
import app.account.manage.LoginInfo;
import app.account.manage.callback.ActionListener;
import app.account.manage.callback.LoginCallbackInfo;
import app.dialog.variant.NoticeDialog;
import app.dialog.variant.SingleButtonDialog;
import app.net.ApiClient;
import app.net.RequestCallback;
import app.sdk.SdkBase;
import com.lanvadex.means.ResourceHelper;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkClient {
    /**
     * Built only on the first successful notice response; later responses are not shown because
     * the field is no longer null.
     */
    private NoticeDialog announcementDialog;
    /**
     * Built on the first failure and reused, so each later failure shows the same dialog again.
     */
    private SingleButtonDialog networkErrorDialog;

    /**
     * Http请求接口
     */
    public ApiClient httpClient;

    /**
     * 上下文
     */
    public Context context;

    /**
     * 初始化参数
     */
    public GameConfig gameRequest;

    /**
     * 登录回调
     */
    public LoginCallbackInfo listener;

    /**
     * The notice request and the IP request do not depend on each other. A failed notice does not
     * stop the IP lookup or the sign derivation.
     */
    public SdkClient(ApiClient httpClient, Context context, GameConfig gameRequest, LoginCallbackInfo listener) {

        //初始化接口实现
        this.httpClient = httpClient;

        this.context = context;
        this.gameRequest = gameRequest;
        //保存登录回调
        this.listener = listener;
        // Without the INTERNET permission neither request is sent, so this constructor never sets
        // BaseSdkController.sign. Only a toast is shown.
        if (context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            System.out.println("请添加网络访问权限");
            ResourceHelper.showToast(this.context, "请确保网络链接正常");
        } else {
            //初始化 请求公告
            httpClient.fetchNotice(gameRequest, new RequestCallback() {
                        @Override
                        public void onSuccess(String Json) {
                            try {
                                JSONObject jsonObject1 = new JSONObject(Json);
                                // A false status skips the dialog. A missing status field throws
                                // JSONException, which is caught below.
                                if (jsonObject1.getBoolean("status")) {
                                    Bundle msg = new Bundle();
                                    // The info object must contain title, content and type. If any
                                    // is missing, the JSONException is caught and no dialog
                                    // appears.
                                    JSONObject data = new JSONObject(Json).getJSONObject("info");
                                    String title = data.getString("title");
                                    String noticeText = data.getString("content");
                                    String clause = data.getString("type");
                                    System.out.println("公告返回的data" + data);
                                    if (announcementDialog == null) {
                                        // Argument order is content, title, the close label, then
                                        // type. The action listener does nothing, so closing the
                                        // dialog only dismisses it.
                                        announcementDialog = new NoticeDialog(SdkClient.this.context, new ActionListener() {
                                            @Override
                                            public void onAction(int code, Bundle bundle) {
                                            }
                                        }, noticeText, title, "关闭", clause);

                                        announcementDialog.setCancelable(false);
                                        announcementDialog.show();
                                    }
                                }
                            } catch (JSONException e) {
                                System.out.println("请求公告异常" + e);
                                e.printStackTrace();

                            }
                        }

                        @Override
                        public void onFailure(String body, IOException e) {
                            // It is marked non-cancelable, so the only way out is the confirm
                            // button.
                            if (networkErrorDialog == null) {
                                networkErrorDialog = new SingleButtonDialog(SdkClient.this.context, new ActionListener() {
                                    @Override
                                    public void onAction(int code, Bundle bundle) {
                                        System.out.println("网络错误，请退出开启网络重连");
                                        // Confirming ends the whole process, not just the dialog.
                                        System.exit(0);
                                    }
                                }, "网络连接错误，请检查你的网络状态", "确定");
                            }
                            networkErrorDialog.setCancelable(false);
                            networkErrorDialog.show();
                        }
                    }
                    , true);
            //初始化 请求ip
            httpClient.fetchIp(new RequestCallback() {
                // The response body becomes userIp, and sign is derived from it. The init stats
                // upload runs only on this path, because it needs that sign.
                @Override
                public void onSuccess(String Json) {
                    //请求成功 重构ip
                    SdkClient.this.gameRequest.setUserIp(Json);
                    //生成验签
                    BaseSdkController.sign = ResourceHelper.buildSign(SdkClient.this.context, SdkClient.this.gameRequest.getUserIp(), SdkClient.this.gameRequest.getVersionName());

                    //调用初始化上报接口
                    SdkClient.this.httpClient.uploadInitStats(SdkClient.this.gameRequest, new RequestCallback() {
                        @Override
                        public void onSuccess(String Json) {

                        }

                        @Override
                        public void onFailure(String body, IOException e) {
                        }
                    }, BaseSdkController.sign);
                }
                @Override
                public void onFailure(String body, IOException e) {
                    //请求失败 不进行上报处理
                }
            }, false);
        }
        //初始化逻辑
        SdkBase.logDebug(gameRequest.getSubChannelId().equals("1") ? "调用单平台初始化" : "调用多平台初始化");

    }

    /**
     * 补充额外信息上报内容
     */
    public void postExtraInfo() {
        // Sends role stats with whatever sign is current; no response is handled.
        httpClient.uploadRoleStats(gameRequest, new RequestCallback() {
            @Override
            public void onSuccess(String Json) {
            }

            @Override
            public void onFailure(String body, IOException e) {
            }
        }, BaseSdkController.sign);
    }

    /**
     * 游戏开始上报接口
     */
    public void reportGameStart() {
        // 条件满足且尚未上线时开启在线上报
        if (null != this.gameRequest && !this.gameRequest.getServerId().equals("") && !this.gameRequest.getRoleLevel().equals("") && !BaseSdkController.loggedIn
                && (!this.gameRequest.getServerId().equals("0") || !this.gameRequest.getRoleLevel().equals("0"))) {
            // Requires a non-empty serverId and roleLevel that are not both "0", and not being online
            // already. The flag is set before the request, so repeated calls start the service
            // once. It stays true even if the request fails.
            BaseSdkController.loggedIn = true;
            httpClient.manageOnlineService(true, context, gameRequest, new RequestCallback() {
                @Override
                public void onSuccess(String Json) {
                }

                @Override
                public void onFailure(String body, IOException e) {
                }
            });
        }
        // Game view stats are sent on every call, whether or not the online-service condition
        // above held.
        httpClient.uploadGameViewStats(gameRequest, new RequestCallback() {
            @Override
            public void onSuccess(String Json) {
            }

            @Override
            public void onFailure(String body, IOException e) {
            }
        }, BaseSdkController.sign);
    }

    /**
     * Uses the passed client, config and sign rather than this instance's fields, so callers may
     * report on another configuration.
     */
    public void loginPower(ApiClient httpClient, Context context, GameConfig gameRequest, String sign) {
        System.out.println("loginPowerloginPowerloginPower");
        httpClient.uploadLoginPerfStats(gameRequest, new RequestCallback() {
            @Override
            public void onSuccess(String Json) {

            }

            @Override
            public void onFailure(String body, IOException e) {
            }
        }, sign);
    }

    public void postRoleCreate() {
        httpClient.uploadServerStats(gameRequest, new RequestCallback() {
            @Override
            public void onSuccess(String Json) {
            }

            @Override
            public void onFailure(String body, IOException e) {
            }
        }, BaseSdkController.sign);
        LoginInfo.token.equals("");
    }

    public void postRoleUpdate() {
        httpClient.uploadEntryBeforeStats(gameRequest, new RequestCallback() {
            @Override
            public void onSuccess(String Json) {
            }

            @Override
            public void onFailure(String body, IOException e) {
            }
        }, BaseSdkController.sign);
    }

    /**
     * Like loginPower, it relies only on its parameters and ignores the response.
     */
    public void loginInfo(ApiClient httpClient, Context context, GameConfig gameRequest, String sign) {
        System.out.println("logininfologininfologininfo");
        httpClient.uploadLoginInfo(gameRequest, new RequestCallback() {
            @Override
            public void onSuccess(String Json) {
            }

            @Override
            public void onFailure(String body, IOException e) {

            }
        }, sign);
    }

    public void reportOnline() {
        // Stricter than reportGameStart. It needs a non-empty LoginInfo.token and gameEntered,
        // and it needs serverId and roleLevel to each be non-empty and not "0".
        if (!LoginInfo.token.equals("") && null != this.gameRequest && BaseSdkController.gameEntered && !"".equals(this.gameRequest.getServerId()) && !"".equals(this.gameRequest.getRoleLevel()) && !BaseSdkController.loggedIn && !this.gameRequest.getServerId().equals("0") && !this.gameRequest.getRoleLevel().equals("0")) {
            // Shares loggedIn with reportGameStart and reportOffline. Whichever of the two start
            // methods runs first starts the service, and the other then skips it.
            BaseSdkController.loggedIn = true;
            httpClient.manageOnlineService(true, context, gameRequest, new RequestCallback() {
                @Override
                public void onSuccess(String Json) {

                }

                @Override
                public void onFailure(String body, IOException e) {
                }
            });
        }
    }

    public void reportOffline() {
        // Offline is sent only after a start, and the flag is cleared first. A later reportOnline
        // or reportGameStart can start the service again.
        if (BaseSdkController.loggedIn) {
            BaseSdkController.loggedIn = false;
            httpClient.manageOnlineService(false, context, gameRequest, new RequestCallback() {
                @Override
                public void onSuccess(String Json) {

                }

                @Override
                public void onFailure(String body, IOException e) {
                }
            });

        }
    }

    /**
     * token, account and uid come from LoginInfo; areaid from getAreaId and kpid from
     * getAgeFlag.
     */
    public void fillParams(HashMap<String, Object> pa, GameConfig gameRequest) {
        // Writes into the caller's map in place, replacing any existing keys. The values come from
        // the passed gameRequest, not the field, while the sign uses this instance's context.
        pa.put("game", gameRequest.getAppId());//游戏id
        pa.put("userIP", gameRequest.getUserIp());//ip
        pa.put("pid", gameRequest.getSubChannelId());//子渠道id
        pa.put("cid", gameRequest.getChannelId());//渠道id
        pa.put("areaid", gameRequest.getAreaId());
        // Recomputed from the current userIp, not read from BaseSdkController.sign.
        pa.put("pdata", ResourceHelper.buildSign(context, gameRequest.getUserIp(), gameRequest.getVersionName()));//签名验证值
        pa.put("aid", gameRequest.getAdId());//区服id
        pa.put("atype", gameRequest.getAdType());
        pa.put("token", LoginInfo.token);
        pa.put("account", LoginInfo.account);
        pa.put("uid", LoginInfo.uid);
        pa.put("kpid", gameRequest.getAgeFlag());
    }


    /**
     * 自定义事件
     */
    public void postCustomEvent() {
        // Sends role level stats with the current shared sign.
        httpClient.uploadRoleLevelStats(gameRequest, new RequestCallback() {
            @Override
            public void onSuccess(String Json) {

            }

            @Override
            public void onFailure(String body, IOException e) {
            }
        }, BaseSdkController.sign);
    }

}
