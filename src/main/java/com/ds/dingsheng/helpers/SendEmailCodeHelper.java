/*
 * Sends mail over SMTP with JavaMail, set up in the constructor for authenticated SMTP that must
 * switch to STARTTLS before logging in. sendHtmlEmail places the numeric code in an HTML body and
 * sends it with Transport.send, logging in through MyAuthenticator. sendTextEmail sends a fixed
 * plain-text message and logs in explicitly on an opened transport. Both pass any messaging
 * failure to the caller and block until the server answers, so they belong off the main thread.
 */
package com.ds.dingsheng.helpers;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class SendEmailCodeHelper {
    private String PROTOCOL = "smtp";// 使用的协议（JavaMail规范要求）
    private String HOST = "smtp.163.com";// 发件人的邮箱的 SMTP 服务器地址
    private String PORT = "25";
    private String IS_AUTH = "true";
    private String IS_ENABLED_DEBUG_MOD = "false";// 是否启用调试模式（启用后可在控制台查看详细发送日志）
    private String from = "sender@mail.example";// 发件人称号，同邮箱地址
    private String to;//收件人邮箱地址
    private Properties props;
    public SendEmailCodeHelper(String to){
        this.to = to;
        props = new Properties();
        props.setProperty("mail.transport.protocol", PROTOCOL);
        props.setProperty("mail.smtp.host", HOST);
        props.setProperty("mail.smtp.port", PORT);
        props.setProperty("mail.smtp.auth", IS_AUTH);
        props.setProperty("mail.smtp.starttls.enable", "true");// 登录和邮件只走 STARTTLS 加密后的连接
        // With starttls.required set, sending fails when the server does not offer STARTTLS,
        // instead of going on unencrypted.
        props.setProperty("mail.smtp.starttls.required", "true");
        props.setProperty("mail.debug", IS_ENABLED_DEBUG_MOD);
    }
    public void sendTextEmail(long code) throws Exception{
        //获取session对象
        Session ses = Session.getDefaultInstance(props);
        //生成消息
        MimeMessage msg = new MimeMessage(ses);
        //设置发件人
        msg.setFrom(new InternetAddress(from));
        //设置标题
        msg.setSubject("表弃");
        //设置收件人
        msg.setRecipient(MimeMessage.RecipientType.TO , new InternetAddress(to));
        //设置当前时间
        msg.setSentDate(new Date());
        //设置邮件对象
        msg.setText("使用撒范德萨发给!");
        //保存并生成最终和消息发送邮件
        msg.saveChanges();
        Transport transport = ses.getTransport();
        transport.connect("sender", "YOUR_SMTP_AUTH_CODE");//授权码，不是邮箱密码
        transport.sendMessage(msg , msg.getAllRecipients());
        transport.close();

    }
    //利用JavaMail发送html格式邮件
    public  void sendHtmlEmail(long code) throws Exception{
        //真正发送邮件时需要身份验证
        Session session = Session.getInstance(props,new MyAuthenticator());

        //用session对象来创建并初始化邮件对象
        MimeMessage message = new MimeMessage(session);
        //生成邮件的标题
        message.setSubject("云帆论坛验证码");
        //发件人
        message.setFrom(new InternetAddress(from));
        //生成邮件时间
        message.setSentDate(new Date());

        // InternetAddress.parse accepts a comma-separated list, so one "to" string can name
        // several recipients.
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));

        //设置邮件正文
        String value = "<span style='color:black;'>";
        // The code is written as a plain decimal, e.g. 482913 appears in bold in the body. The
        // content type declares GBK, so the Chinese text is encoded that way.
        message.setContent(
                value+"【云帆科技】您的邮箱验证码为：</span><strong>"+
                code+"</strong><span style='color:black;'"+
                ">。<br />有效期5分钟，请勿泄露。如非本人操作，请忽略此邮件。谢谢！</span>","text/html;charset=gbk");

        //保存邮件中对文件已经修改的内容
        message.saveChanges();
        Transport.send(message);
    }
    static
    class MyAuthenticator extends Authenticator{
        private String  username = "sender";
        private String  password = "YOUR_SMTP_AUTH_CODE";

        public MyAuthenticator(){
        }

        @Override
        protected PasswordAuthentication getPasswordAuthentication() {
            return new PasswordAuthentication(username, password);
        }

    }
}
