/*
 * Collects the server addresses the client calls: an update manifest and package download, then
 * endpoints grouped into login and account binding, category listings, comments, the personal
 * center, post actions, the message center and customer service. Each value is a complete absolute
 * address on a single host, so moving the server means editing every string.
 * BaseFragment.sendRequestPost takes such a string as its target and posts one form field to it.
 */
package com.ds.dingsheng.constants;

/**
 * All members are compile-time constants that get inlined into their readers, so after an address
 * changes, those readers must be rebuilt.
 */
public class JsonUrl {
    /**
     * These two sit in their own folder on the host, apart from the api/app paths that every
     * endpoint below uses.
     */
    public static final String HTTP_UPDATA_URL="https://www.forum.example/android/output.json";
    public static final String DOWNLOAD_APK="https://www.forum.example/android/app-release.apk";
    public static final String WEBURL_URL="https://www.forum.example/api/app/url";
    public static final String TWOTITLE_URL="https://www.forum.example/api/app/category";

    //登录注册相关
    public static final String AGREE_URL="https://www.forum.example/index/register/agreements";//用户协议
    public static final String REGISTER_URL="https://www.forum.example/api/app/register";//注册
    public static final String CODELOGIN_URL="https://www.forum.example/api/app/phone";//验证码登录
    public static final String EMAILLOGIN_URL="https://www.forum.example/api/app/login_email";//邮箱登录
    public static final String PWLOGIN_URL="https://www.forum.example/api/app/app_login";//密码登录
    public static final String ADDPW_URL="https://www.forum.example/api/app/add_password";//添加密码
    public static final String FORGETPW_URL="https://www.forum.example/api/app/forget_password";//忘记密码
    public static final String CHANGEPW_URL="https://www.forum.example/api/app/change_password";//修改密码
    public static final String CHANGEPHONE_URL="https://www.forum.example/api/app/change_phone";//修改手机号码
    public static final String BINDQQ_URL="https://www.forum.example/api/app/change_qq";//绑定QQ
    public static final String QQLOGIN_URL="https://www.forum.example/api/app/login_qq";//QQ登录
    public static final String BINDWECHAT_URL="https://www.forum.example/api/app/change_wechat";//绑定微信
    public static final String WECHATLOGIN_URL="https://www.forum.example/api/app/login_wechat";//微信登录
    public static final String BINDEMAIL_URL="https://www.forum.example/api/app/change_email";//绑定邮箱
    public static final String CHECK_LOGIN="https://www.forum.example/api/app/check_login";//判断是否登录

    //二三级分类帖子
    public static final String ONEESSAY_URL="https://www.forum.example/api/app/category_post";//音乐、文学、科技ect一级分类
    public static final String ONEVIDEO_URL="https://www.forum.example/api/app/category_post_video";//一级分类视频
    /**
     * This pair differs only by the _time suffix on the path, and MORECOMMENTHOT_URL and
     * MORECOMMENTNEW_URL follow the same pattern, so choosing between them means choosing a sort
     * order, not a category.
     */
    public static final String TWOESSAY_URL="https://www.forum.example/api/app/post_two_category";//时间、人气二级分类
    public static final String TWOESSAYNEW_URL="https://www.forum.example/api/app/post_two_category_time";//时间排序

    //评论相关
    public static final String ALLCOMMENT_URL="https://www.forum.example/api/app/more_reply";//获取所有评论

    //个人中心
    public static final String MYDATA_URL="https://www.forum.example/api/app/person_center";
    /**
     * Replies and forwards also have separate endpoints right below, MYPOSTBACK_URL and
     * MYRECOMMEND_URL, besides the type codes 3 and 5 accepted here.
     */
    public static final String MYPOSTING_URL="https://www.forum.example/api/app/person_center_post";//1原创，3回帖，5转发
    public static final String MYPOSTBACK_URL="https://www.forum.example/api/app/person_center_reply";//我的回复
    public static final String MYRECOMMEND_URL="https://www.forum.example/api/app/person_center_forward";//我的转发
    public static final String MYCOLLECT_URL="https://www.forum.example/api/app/person_center_collect";//我的收藏
    /**
     * Unbinding uses relieve_ paths, while binding uses change_ paths in the login group, so
     * UNBINDQQ_URL pairs with BINDQQ_URL, UNBINDWECHAT_URL with BINDWECHAT_URL and UNBINDEMAIL_URL
     * with BINDEMAIL_URL.
     */
    public static final String UNBINDQQ_URL="https://www.forum.example/api/app/relieve_qq";//解绑QQ
    public static final String UNBINDWECHAT_URL="https://www.forum.example/api/app/relieve_wechat";//解绑微信
    public static final String UNBINDEMAIL_URL="https://www.forum.example/api/app/relieve_email";//解绑邮箱
    public static final String CHANGEDATA_URL="https://www.forum.example/api/app/modify";//修改头像昵称个性签名
    public static final String FEEDBACK_URL="https://www.forum.example/api/app/feedback";//反馈

    //点赞，收藏，分享，举报
    public static final String ESSAYPOST_URL="https://www.forum.example/api/app/article";//发帖
    public static final String ESSAYSEARCH_URL="https://www.forum.example/api/app/sel";//关键字搜索
    public static final String TOPICSEARCH_URL="https://www.forum.example/api/app/two_category";//搜索文章类型
    public static final String ESSAYCONTENT_URL="https://www.forum.example/api/app/placard_message";//文章详情
    public static final String UPLOAD_URL="https://www.forum.example/api/app/uploadimg";//上传图片
    public static final String ESSAYGOOD_URL="https://www.forum.example/api/app/giveLike";//点赞
    public static final String COMMENTGOOD_URL="https://www.forum.example/api/app/giveColumnLike";//评论点赞
    public static final String COLLECT_URL="https://www.forum.example/api/app/collect";//收藏
    /**
     * FOLLOW_URL, FOLLOWTOPIC_URL and FOLLOWING_URL are three separate endpoints despite their
     * similar names; judging by its follow_collect path, FOLLOW_URL belongs with collecting posts,
     * not with following users.
     */
    public static final String FOLLOW_URL="https://www.forum.example/api/app/follow_collect";//收藏贴子的用户id
    public static final String SHARE_URL="https://www.forum.example/api/app/news_share";//分享,转发,回复操作日志
    public static final String REPORT_URL="https://www.forum.example/api/app/report";//举报
    public static final String FOLLOWTOPIC_URL="https://www.forum.example/api/app/category_follow";//关注话题
    public static final String COMMENT_URL="https://www.forum.example/api/app/reply";//提交用户评论,第一级
    public static final String MORECOMMENTHOT_URL="https://www.forum.example/api/app/more_placard_reply";//评论加载更多
    public static final String MORECOMMENTNEW_URL="https://www.forum.example/api/app/more_placard_reply_time";//时间排序
    public static final String FOLLOWING_URL="https://www.forum.example/api/app/following";//关注
    public static final String FANS_URL="https://www.forum.example/api/app/follow_concern";//粉丝
    public static final String MYAREA_URL="https://www.forum.example/api/app/show_follow";//我的圈子
    public static final String NEWSREPLY_URL="https://www.forum.example/api/app/my_news_reply";//消息中心-回复我的
    public static final String NEWSFANS_URL="https://www.forum.example/api/app/my_news_fans";//消息中心-粉丝
    public static final String COMMENTNEWS_URL="https://www.forum.example/api/app/my_news";//消息中心点赞
    public static final String NEWSSYSTEM_URL="https://www.forum.example/api/app/my_news_new";//消息中心-系统消息

    //客服
    public static final String TO_SERVICE ="https://www.forum.example/chat/newchat/wapindex?code=YOUR_SERVICE_CODE";

}
