// Stands in for smtp.163.com:25 (the hosts file points it at 127.0.0.1): an SMTP server that takes mail only
// after the app's AUTH LOGIN/PLAIN, and that only after STARTTLS; it prints each message it is given and keeps
// it, so a person or a test can read the code.
package com.ds.dingsheng.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Each accepted connection runs session on one daemon thread, so clients are served one at a time.
 * DATA hands the dot-unstuffed text to parse, whose Mail is appended to mails, and lastMessageTo
 * and lastCodeTo search that list newest first.
 */
public class MailStandIn {
    /** One message as delivered: envelope recipients, the login used, and the decoded text of its body. */
    public record Mail(List<String> to, String user, String subject, String text) {}

    static final List<Mail> mails = new ArrayList<>();
    private static ServerSocket running;

    public static synchronized void ensureStarted(int port, SSLContext ssl) throws IOException {
        if (running != null) return;
        try { running = start(port, ssl); } catch (java.net.BindException alreadyRunning) { /* started outside this JVM */ }
    }

    public static ServerSocket start(int port, SSLContext ssl) throws IOException {
        ServerSocket ss = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (true) {
                try (Socket s = ss.accept()) { session(s, ssl); } catch (IOException e) { if (ss.isClosed()) return; }
            }
        }, "mail-stand-in");
        t.setDaemon(true);
        t.start();
        return ss;
    }

    public static synchronized Mail lastMessageTo(String address) {
        for (int i = mails.size() - 1; i >= 0; i--) if (mails.get(i).to.contains(address.toLowerCase())) return mails.get(i);
        return null;
    }

    /** The verification code in the last message to the address (the number in <strong>), or null. */
    public static String lastCodeTo(String address) {
        Mail m = lastMessageTo(address);
        Matcher c = Pattern.compile("<strong>(\\d+)</strong>").matcher(m == null ? "" : m.text);
        return c.find() ? c.group(1) : null;
    }

    static void session(Socket s, SSLContext ssl) throws IOException {
        boolean tls = false;
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
        PrintWriter out = new PrintWriter(s.getOutputStream(), true);
        out.print("220 smtp.163.com stand-in ESMTP\r\n"); out.flush();
        List<String> to = new ArrayList<>();
        String user = "", line;
        while ((line = in.readLine()) != null) {
            String cmd = line.toUpperCase();
            if (cmd.startsWith("EHLO")) out.print("250-smtp.163.com\r\n" + (tls ? "250-AUTH LOGIN PLAIN\r\n" : "250-STARTTLS\r\n") + "250 8BITMIME\r\n");
            else if (cmd.startsWith("STARTTLS") && !tls) {
                out.print("220 Ready to start TLS\r\n"); out.flush();
                SSLSocket t = (SSLSocket) ssl.getSocketFactory().createSocket(s, "127.0.0.1", s.getPort(), true);
                t.setUseClientMode(false);
                t.startHandshake();
                in = new BufferedReader(new InputStreamReader(t.getInputStream(), StandardCharsets.ISO_8859_1));
                out = new PrintWriter(t.getOutputStream(), true);
                tls = true;
                continue;
            } else if (cmd.startsWith("AUTH") && !tls) out.print("530 Must issue a STARTTLS command first\r\n");
            else if (cmd.startsWith("HELO") || cmd.startsWith("RSET") || cmd.startsWith("NOOP")) out.print("250 OK\r\n");
            else if (cmd.startsWith("MAIL")) out.print(user.isEmpty() ? "530 Authentication required\r\n" : "250 OK\r\n");
            else if (cmd.startsWith("AUTH LOGIN")) {
                out.print("334 VXNlcm5hbWU6\r\n"); out.flush();
                user = b64(in.readLine());
                out.print("334 UGFzc3dvcmQ6\r\n"); out.flush();
                // The password line is read and thrown away, so any credentials get 235 here,
                // whereas a real SMTP server checks them and rejects wrong ones with an error
                // reply.
                in.readLine();
                out.print("235 Authentication successful\r\n");
            } else if (cmd.startsWith("AUTH PLAIN")) {
                String arg = line.length() > 11 ? line.substring(11).trim() : null;
                if (arg == null) { out.print("334 \r\n"); out.flush(); arg = in.readLine(); }
                // As with AUTH LOGIN, only the user field of the PLAIN token is kept and the
                // password is never checked, unlike a real server.
                user = b64(arg).split("\0", 3).length > 1 ? b64(arg).split("\0", 3)[1] : "";
                out.print("235 Authentication successful\r\n");
            } else if (cmd.startsWith("RCPT")) {
                to.add(line.replaceAll(".*<([^>]*)>.*", "$1").toLowerCase());
                out.print("250 OK\r\n");
            } else if (cmd.startsWith("DATA")) {
                out.print("354 End data with <CR><LF>.<CR><LF>\r\n"); out.flush();
                StringBuilder raw = new StringBuilder();
                while ((line = in.readLine()) != null && !line.equals(".")) raw.append(line.startsWith(".") ? line.substring(1) : line).append("\r\n");
                Mail m = parse(new ArrayList<>(to), user, raw.toString());
                synchronized (MailStandIn.class) { mails.add(m); }
                System.out.println("[mail] to " + m.to + " (login " + m.user + "): " + m.subject + "\n" + m.text);
                to.clear();
                out.print("250 OK queued\r\n");
            } else if (cmd.startsWith("QUIT")) { out.print("221 Bye\r\n"); out.flush(); return; }
            else out.print("502 Command not implemented\r\n");
            out.flush();
        }
    }

    /** Decodes a single-part message: the Subject, and the body by its transfer encoding and charset. */
    static Mail parse(List<String> to, String user, String raw) {
        int split = raw.indexOf("\r\n\r\n");
        String head = raw.substring(0, Math.max(split, 0)).replaceAll("\r\n[ \t]+", " "), body = split < 0 ? "" : raw.substring(split + 4);
        Matcher cs = Pattern.compile("(?i)charset=\"?([\\w-]+)").matcher(head);
        Charset charset = cs.find() ? Charset.forName(cs.group(1)) : StandardCharsets.UTF_8;
        String enc = header(head, "Content-Transfer-Encoding").toLowerCase();
        byte[] bytes = body.getBytes(StandardCharsets.ISO_8859_1);
        if (enc.equals("base64")) bytes = Base64.getMimeDecoder().decode(bytes);
        else if (enc.equals("quoted-printable")) bytes = quotedPrintable(body.replace("=\r\n", ""));
        return new Mail(to, user, decodeWords(header(head, "Subject")), new String(bytes, charset).trim());
    }

    static String header(String head, String name) {
        Matcher m = Pattern.compile("(?im)^" + name + ":\\s*(.*)$").matcher(head);
        return m.find() ? m.group(1).trim() : "";
    }

    /** RFC 2047 encoded words, e.g. =?UTF-8?B?...?= */
    static String decodeWords(String s) {
        Matcher m = Pattern.compile("=\\?([^?]+)\\?([BbQq])\\?([^?]*)\\?=").matcher(s.replaceAll("\\?=\\s+=\\?", "?==?"));
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            byte[] b = m.group(2).equalsIgnoreCase("B") ? Base64.getDecoder().decode(m.group(3)) : quotedPrintable(m.group(3).replace('_', ' '));
            m.appendReplacement(sb, Matcher.quoteReplacement(new String(b, Charset.forName(m.group(1)))));
        }
        return m.appendTail(sb).toString();
    }

    static byte[] quotedPrintable(String s) {
        java.io.ByteArrayOutputStream o = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '=' && i + 2 < s.length() && s.substring(i + 1, i + 3).matches("[0-9A-Fa-f]{2}")) { o.write(Integer.parseInt(s.substring(i + 1, i + 3), 16)); i += 2; }
            else o.write(c);
        }
        return o.toByteArray();
    }

    static String b64(String s) { return s == null ? "" : new String(Base64.getDecoder().decode(s.trim()), StandardCharsets.UTF_8); }
}
