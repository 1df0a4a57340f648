/*
 * Holds the fixed string keys and a few numbers that the app's screens, dialogs and stored
 * settings share: keys for saved account and display values, keys for data passed between screens,
 * dialog tags and request codes. BaseFragment reads several of them. It hashes KEY with the user
 * id and salt into its sign, tags the posting dialog with BOTTOM_POSTING, saves its hidden state
 * under STATE_SAVE_IS_HIDDEN and reads POSITION, GOOD, COMMENT, SHARE and VIDEOORESSAY from a
 * returned Intent. Senders and readers only meet through these strings, so changing a value breaks
 * every place that wrote or sent data under the old one.
 */
package com.ds.dingsheng.constants;

/**
 * Every member is a static final literal, so the compiler inlines the value into each reader;
 * after changing one, the classes that use it must be rebuilt too.
 */
public class AllConstants {

    //首页
    public static final String THIRD_NAME="name";//username登录界面使用，第三方登录
    public static final String SP_NAME_USER="user";//保存账号信息
    public static final String SP_KEY_NAME="name";
    public static final String SP_KEY_PHONE="phone";
    public static final String SP_KEY_PW="pw";
    public static final String SP_KEY_QQ="qq";
    public static final String SP_KEY_WECHAT="wechat";
    public static final String SP_KEY_SINA="sina";
    public static final String SP_KEY_EMAIL="email";
    public static final String SP_KEY_ID="id";
    public static final String SP_KEY_SALT="salt";
    public static final String SP_KEY_FIRST="first";//是否第一次登陆
    public static final String SP_KEY_NIGHT="night";//是否夜间模式
    public static final String SP_KEY_L="l";//放大字体
    public static final String SP_KEY_Y="y";//放大按钮
    /**
     * BaseFragment appends this to the user id and salt and MD5-hashes the result into sendSign,
     * so changing it changes every sign that class computes.
     */
    public static final String KEY="YOUR_SIGN_KEY";
    public static final String CHANGE="change";
    public static final String CHANGE_CONTENT="changecontent";
    public static final String CHANGE_CONTENTTWO="changecontenttwo";
    public static final String ESSAY_ID="essayid";
    public static final String ESSAY_USERID="essayuserid";
    /**
     * The image keys count from zero while their names count from one: IMAGE_1 is "0" and IMAGE_9
     * is "8", so slot index i maps to IMAGE_(i+1).
     */
    public static final String IMAGE_1="0";
    public static final String IMAGE_2="1";
    public static final String IMAGE_3="2";
    public static final String IMAGE_4="3";
    public static final String IMAGE_5="4";
    public static final String IMAGE_6="5";
    public static final String IMAGE_7="6";
    public static final String IMAGE_8="7";
    public static final String IMAGE_9="8";
    //点赞
    public static final String GOOD="good";
    /**
     * BaseFragment sends an update to its issue adapter only when this extra holds exactly
     * "essay"; any other value goes to the other adapter.
     */
    public static final String VIDEOORESSAY="videooressay";
    public static final String VIDEO_URL="videourl";

    //评论
    public static final String COMMENT="comment";
    //收藏
    public static final String COLLECT="collect";
    //分享
    public static final String SHARE="share";
    public static final String MEOROTHER="userorme";


    public static final String HTTPS ="https://www.home.example";
    public static final String CENTER_QUIT="quit";//退出登录
    public static final String CENTER_LOGIN="login";//登录
    public static final String CENTER_ENTER="enter";//登出
    /**
     * CENTER_PW, CENTER_PHONE, CENTER_EMAIL and CENTER_FIRST hold the same strings as SP_KEY_PW,
     * SP_KEY_PHONE, SP_KEY_EMAIL and SP_KEY_FIRST, so any comparison on the value alone treats
     * each pair as one key.
     */
    public static final String CENTER_PW="pw";//修改密码
    public static final String CENTER_PHONE="phone";//修改手机号
    public static final String CENTER_EMAIL="email";//修改邮箱;
    public static final String CENTER_CHOICEGENDER="choicegender";//选择性别
    public static final String CENTER_UNBINDWARN="unbindwarn";//解绑警告
    public static final String CENTER_UNBIND="unbind";//解绑
    public static final String CENTER_FIRST="first";//是否是第一次登陆
    public static final String CENTER_FEEDBACK="feedback";//反馈
    public static final String CENTER_NOTIFICATION="notification";//通知
    public static final String BOTTOM_SHAREESSAY="shareessay";//分享
    public static final String BOTTOM_DOWNLOAD="download";//下载
    public static final String BOTTOM_REPORTESSAY="reportessay";//举报文章
    public static final String BOTTOM_REPORTUSER="reportuser";//举报用户
    public static final String BOTTOM_POSTING="posting";//发帖
    public static final String BOTTOM_CHOICEREASON="choicereason";//选择理由
    public static final String BOTTOM_CHOICEVIDEO="choicevideo";//选择视频
    public static final String BOTTOM_CHOICEPIC="choicepic";//选择照片
    /**
     * BaseFragment reads this as the row index into its list with a default of 0, so a sender that
     * leaves it out updates the first row.
     */
    public static final String POSITION="position";
    public static final String WECHAT_NAME="wechatname";//回调的微信昵称
    public static final String REPLY_LEVEL="replylevel";
    public static final String REPLY_ID="replyid";
    public static final String REPLY_USERID="replyuserid";
    public static final String REPLY_CONTENT="replycontent";
    public static final String REPLY_TIME="replytime";
    public static final String REPLY_CLICK="replyclick";
    public static final String REPLY_USERHEAD="replyuserhead";
    public static final String REPLY_USERNAME="replyusername";
    public static final String REPLY_GOOD="replygood";
    public static final String IS_FOLLOW="isfollow";//是否关注
    public static final String SHOW_FOLLOW="showfollow";//话题参与人
    public static final String SHOW_TOPICS="showtopics";//话题参与人
    public static final String USER_HEADPIC="headPic";//用户头像
    public static final String USER_NAME="userName";//用户昵称
    public static final String USER_SIGN="sign";//用户发布
    public static final String USER_GENDER="gender";//用户性别
    public static final String COMMENT_CON="commentcon";//评论内容
    public static final String DEFAULT_PIC="/static/admin/images/oimg.jpg";//默认头像
    public static final String QUOTE_CONTENT="quotecontent";//被引用评论内容
    public static final String QUOTE_COMMENT="quotecomment";//引用评论
    public static final String UNQUOTE_COMMENT="unquotecomment";//不引用评论
    public static final String QUOTE_NAME="quotename";//引用评论昵称
    public static final String QUOTE_ID="quoteid";//引用评论ID
    public static final String QUOTE_NUM="quotenum";//引用评论数量
    public static final String FAN_NUM="fannum";//粉丝数量
    public static final String SHOW_ESSAYINTRO="showtopicsintro";//话题推荐文章内容
    public static final String SHOW_ESSAYNUM="showtopicsnum";//话题推荐文章数量
    public static final String SHOW_TOPICSAREA="showtopicsarea";//话题所在地区
    public static final String SHOW_TOPICSAREAID="showtopicsareaid";//话题所在地区ID
    public static final String ERROR="System Error";
    public static final String FILE_PROVIDER="com.ds.dingsheng.fileprovider";
    public static final String MYAREA_TO="myareato";//跳转到首页刷新数据
    public static final String TOAGREEMENT_KEY="toagreementkey";//跳转到用户协议的key
    public static final String TOPIC_KEY="topickey";//帖子id数据交换
    public static final String TOTOPICSCHOICE="photoOrVideo";//选择照片或者视频
    public static final String SHOW_FOLLOWNUM="showfollownum";//关注的人数
    public static final String SHOW_BEFOLLOWNUM="showbefollownum";//被关注的人数
    public static final String SHOW_ISFOLLOW="showisfollow";//当前用户---是否关注话题
    public static final String SHOW_ID="showid";//话题详情id
    public static final String START_IMAGE_POSITION="start_item_image_position"; //点击第几张图片
    public static final String CURRENT_IMAGE_POSITION="current_item_image_position"; //滑动到第几张图片
    public static final String START_ITEM_POSITION="start_item_position"; //当前的item位置
    public static final String CURRENT_ITEM_POSITION="current_item_position"; //滑动到的item位置
    public static final String OUT_POSITION="outposition"; //从大图返回的界面返回到小图的位置上
    public static final String IS_GONE="isgone";//动态内容一二项相同则只显示第一项
    public static final String IS_QUOTE="isquote";//是否为引用评论
    public static final String WHAT="what";//在adapter中为表情还是评论,在Activity中为自己发布还是别人发布
    /**
     * BaseFragment stores isHidden() under this key when saving state and reads it back in
     * onCreate to hide or show itself again.
     */
    public static final String STATE_SAVE_IS_HIDDEN="CCB_IS_HIDDEN";
    public static final String SYSTEM_NUM="systemnum";//系统消息未读数量
    /**
     * These request codes, 2 and 3, differ from the code 1 that BaseFragment.onActivityResult acts
     * on, so camera or file results pass through its check there.
     */
    public static final int TO_TAKE_PHOTO = 2;//启动相机标识
    public static final int TO_TAKE_FILE = 3;//启动文件标识
    public static final int IMG_SIZE = 6; // 可选择图片数量
    public static final int VIDEO_SIZE = 100; // 视频大小上限

}
