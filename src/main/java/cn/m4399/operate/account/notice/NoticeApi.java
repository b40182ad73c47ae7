/*
 * Network calls for the notice feature. fetchNotice asks for the current notice and delivers a
 * parsed NoticeInfo through the callback, and sendCloseNotice reports a notice id the user chose
 * not to see again. Both send the user's state and the game key, read from the SDK singletons, as
 * query parameters.
 */
package cn.m4399.operate.account.notice;

import cn.m4399.operate.Callback;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.support.network.JsonModel;
import cn.m4399.operate.support.network.RequestBuilder;

import org.json.JSONObject;

class NoticeApi {

  /**
   * 发送不在显示公告的请求
   */
  static void sendCloseNotice(final int noticeId) {
    // 请求同步执行，因而自开新线程
    new Thread(new Runnable() {
      @Override
      public void run() {
        // The response is discarded; nothing is reported back to the caller.
        RequestBuilder q = RequestBuilder.get();

        q.setUrl("https://m.api.example/openapiv2/complaint-closeNotice.html");
        q.addQueryParam("state", SdkContext.getInstance().getUser().state);
        q.addQueryParam("gamekey", SdkManager.getInstance().getListener().getGameKey());
        q.addQueryParam("nid", String.valueOf(noticeId));
        q.executeSync();
      }
    }).start();
  }

  /**
   * 获取游戏公告
   */
  static void fetchNotice(Callback<NoticeInfo> callback) {
    RequestBuilder q = RequestBuilder.get();

    q.setUrl("https://m.api.example/openapiv2/complaint-notice.html");
    q.addQueryParam("state", SdkContext.getInstance().getUser().state);
    q.addQueryParam("gamekey", SdkManager.getInstance().getListener().getGameKey());
    // enqueue runs the request asynchronously and parses the body into NoticeInfo.
    q.enqueue(NoticeInfo.class, callback);
  }

  static class NoticeInfo implements JsonModel {
    int noticeId;
    String title;
    String content;

    @Override
    public boolean isValid(int code, JSONObject jsonObject) {
      // Only a body with code 200 and a non-null result counts as valid.
      return jsonObject.optInt("code") == 200 && !jsonObject.isNull("result");
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
      // Missing keys give 0 for the id and empty strings for title and content rather than
      // throwing.
      this.noticeId = jsonObject.optInt("id");
      this.title = jsonObject.optString("title");
      this.content = jsonObject.optString("content");
    }
  }
}
