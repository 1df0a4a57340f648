/*
 * Shows one of several agreement or help screens, chosen by the string extra "toagreementkey" on
 * the launching intent. initView configures the WebView first, then branches on that value. Each
 * branch either reveals the ScrollView and hides the WebView, or loads content into the WebView
 * (an inline privacy policy or a remote agreement page). Each branch also sets up the navigation
 * bar. The view lookups in initView depend on the views of the layout that getLayoutId names.
 */
package com.ds.dingsheng.activitys;

import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ds.dingsheng.R;

/**
 * A single activity serves every agreement-style screen, so a new screen means adding another
 * branch on the extra value rather than another activity.
 */
public class AgreementActivity extends BaseActivity {

    private Intent intent;
    /**
     * Holds the "toagreementkey" extra read in initView; it is only read there to pick the branch.
     */
    private String what;
    private WebView webView;
    private ScrollView scrollView;
    private TextView tvContent;

    /**
     * Reads the intent, configures the WebView, and then fills in whichever view the requested
     * screen uses. The caller must put a non-null "toagreementkey" extra on the intent, because
     * the first comparison calls equals on it directly. A value matching none of the four branches
     * leaves the WebView empty and skips initNavBar entirely.
     */
    @Override
    protected void initView() {
        intent = getIntent();
        webView = fd(R.id.wv_content);

        // The settings are applied before any branch runs, so they cover both the inline HTML and
        // the remote page that later branches load into the same WebView.
        WebSettings settings = webView.getSettings();
        // 启用JavaScript解析
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true); // 启用DOM存储
        settings.setSavePassword(false);     // 不保存WebView密码
        settings.setAllowFileAccess(false);  // 禁止文件系统访问
        settings.setAllowFileAccessFromFileURLs(false); // 禁止文件URL间访问
        settings.setAllowUniversalAccessFromFileURLs(false); // 禁止通用访问
        // A plain WebViewClient makes link navigation stay inside this WebView instead of being
        // handed to an external browser app.
        webView.setWebViewClient(new WebViewClient());

        // The extra is read once and kept in the field; each branch compares it with a fixed
        // string and is case sensitive.
        what = intent.getStringExtra("toagreementkey");
        // These two views are looked up regardless of the branch, because the "setupagree" and
        // "rank" branches both switch to the ScrollView.
        scrollView = fd(R.id.scrollView);
        tvContent = fd(R.id.tv_agreecontent);
        // "setupagree" shows the ScrollView without calling setText, so the text it displays is
        // whatever the layout already gives tvContent.
        if (what.equals("setupagree")){
            scrollView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            // The ScrollView is made visible and the WebView is set to GONE before the bar is set
            // up, so the blank WebView takes no space on this screen.
            initNavBar(true,R.drawable.ic_back,true,"用户协议",false, false);
        }else if (what.equals("privacy")){

            // This branch and "loginagree" do not change visibility, so they rely on the layout
            // leaving the WebView visible and the ScrollView hidden.
            initNavBar(true,R.drawable.ic_back,true,"隐私政策",false, false);
            // The whole policy page is built as one string constant, including its own viewport
            // meta tag and CSS for a centred column of at most 680px. It begins and ends with a
            // zero-width space line that sits outside the html element. Editing the policy text
            // means editing this literal; the quotes inside it are escaped as \" for Java.
            String privacyHtml = "\u200b\n" +
                    "<!DOCTYPE html>\n" +
                    "<html>\n" +
                    "<head>\n" +
                    "<meta charset=\"utf-8\" />\n" +
                    "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n" +
                    "<title>隐私政策</title>\n" +
                    "<style>\n" +
                    "body,html{\n" +
                    "margin: 0;\n" +
                    "padding: 0;\n" +
                    "width: 100%;\n" +
                    "height: 100%;\n" +
                    "}\n" +
                    "body{\n" +
                    "background: #ffffff;\n" +
                    "}\n" +
                    ".post{\n" +
                    "max-width: 680px;\n" +
                    "min-width: 320px;\n" +
                    "margin: 0 auto;\n" +
                    "background: #fff;\n" +
                    "padding: 0 20px 20px 20px;\n" +
                    "line-height: 26px;\n" +
                    "}\n" +
                    "h3{\n" +
                    "text-align: center;\n" +
                    "}\n" +
                    "b{\n" +
                    "display: block;\n" +
                    "font-size: 14px;\n" +
                    "}\n" +
                    "</style>\n" +
                    "</head>\n" +
                    "<body>\n" +
                    "<div class=\"post\">\n" +
                    "<div>\n" +
                    "<span>引言</span>\n" +
                    "<p>示例（以下或称\"我们\"，指示例网络科技有限公司）</p>\n" +
                    "<p>我们重视用户的隐私，隐私权是您重要的权利。您在使用我们的服务时，我们可能会收集和使用您的相关信息。我们希望通过本《隐私政策》向您说明，在使用我们的服务时，我们如何收集、使用、储存和分享这些信息，以及我们为您提供的访问、更新、控制和保护这些信息的方式。本《隐私政策》与您所使用的某某服务息息相关，希望您仔细阅读，在需要时，按照本《隐私政策》的指引， 作出 您认为适当的选择。本《隐私政策》中涉及的相关技术词汇，我们尽量以简明扼要的表述，并提供进一步说明的链接，以便您的理解。\n" +
                    "您使用或继续使用我们的服务，即意味着同意我们按照本《隐私政策》收集、使用、储存和分享您的相关信息。\n" +
                    "如对本《隐私政策》或相关事宜有任何问题 ， 请通过 网站邮箱 与我们联系。</p>\n" +
                    "<b>我们可能收集的信息</b>\n" +
                    "<p>我们提供服务时，可能会收集、储存和使用下列与 您有关 的信息。如果您不提供相关信息，可能无法注册成为我们的用户或无法享受我们提供的某些服务，或者无法达到相关服务拟达到的效果。</p>\n" +
                    "<b>您提供的信息</b>\n" +
                    "<p>您在注册账户或使用我们的服务时，向我们提供的相关个人信息，例如电话号码、电子邮件或银行卡号等；\n" +
                    "您通过我们的服务向其他方提供的共享信息，以及您使用我们的服务时所储存的信息。</p>\n" +
                    "<b>其他方分享的您的信息</b>\n" +
                    "其他方使用我们的服务时所提供有关您的共享信息。\n" +
                    "<b>我们获取的您的信息</b>\n" +
                    "<span>您使用服务时我们可能收集如下信息：</span>\n" +
                    "<p>日志信息 ， 指您使用我们的服务时 ， 系统可能通过 cookies 、web beacon 或其他方式自动采集的技术信息 ， 包括 ： 设备或软件信息，例如您的移动设备、网页浏览器或用于接入我们服务的其他程序所提供的配置信息、您的 IP 地址和移动设备所用的版本和设备识别码；\n" +
                    "在使用我们服务时搜索或浏览的信息，例如您使用的网页搜索词语、访问的社交媒体页 url 地址，以及您在使用我们服务时浏览或要求提供的其他信息和内容详情；有关您曾使用的移动应用（ APP ）和其他软件的信息，以及您曾经使用该等移动应用和软件的信息；\n" +
                    "您通过我们的服务进行通讯的信息，例如曾通讯的账号，以及通讯时间、数据和时长；\n" +
                    "位置信息， 指您开启设备定位功能并使用我们基于位置提供的相关服务时，收集的有关 您位置 的信息，包括：</p>\n" +
                    "<b>● 您通过具有定位功能的移动设备使用我们的服务时，通过 GPS 或 WiFi 等方式收集的您的地理位置信息 ；</b>\n" +
                    "<b>● 您或其他用户提供的包含您所处地理位置的实时信息，例如您提供的账户信息中包含的您所在地区信息，您或其他人上传的显示 您当前 或曾经所处地理位置的共享信息，您或其他人共享的照片包含的地理标记信息；\n" +
                    "您可以通过关闭定位功能，停止对您的地理位置信息的收集。\n" +
                    "我们可能如何使用信息\n" +
                    "我们可能将在向您提供服务的过程之中所收集的信息用作下列用途：</b>\n" +
                    "<b>● 向您提供服务；</b>\n" +
                    "<b>● 在我们提供服务时，用于身份验证、客户服务、安全防范、诈骗监测、存档和备份用途，确保我们向您提供的产品和服务的安全性；</b>\n" +
                    "<b>● 帮助我们设计新服务，改善我们现有服务；使我们更加了解您如何接入和使用我们的服务，从而针对性地 回应您 的个性化需求，例如语言设 定、 位置设定、个性化的帮助服务和指示，或对您和其他用户 作出 其他方面的回应；</b>\n" +
                    "<b>● 向您提供与您更加相关的广告以替代普遍投放的广告； 评估我们服务中 的广告和其他促销及推广活动的效果，并加以改善；软件认证或管理软件升级；让您参与有关我们产品和服务的调查。</b>\n" +
                    "<p>为了让您有更好的体验、改善我们的服务或您同意的其他用途，在符合相关法律法规的前提下，我们可能将通过某一项服务所收集的信息，以汇集信息或者个性化的方式，用于我们的其他服务。例如，在您使用我们的一项服务时所收集的信息，可能在另一服务中用于向您提供特定内容，或向您展示与 您相关 的、非普遍推送的信息。如果我们在相关服务中提供了相应选项，您也可以授权我们将该服务所提供和储存的信息用于我们的其他服务。\n" +
                    "您如何访问和控制自己的个人信息</p>\n" +
                    "<p>我们将尽一切可能采取适当的技术手段，保证您可以访问、更新和更正自己的注册信息或使用我们的服务时提供的其他个人信息。在访问、更新、更正和删除前述信息时，我们可能会要求您进行身份验证，以保障账户安全。\n" +
                    "我们可能分享的信息</p>\n" +
                    "<p>除以下情形外， 未经您同意 ， 我们以及我们的关联公司不会与任何第三方分享您的个人信息 。\n" +
                    "我们以及我们的关联公司 ， 可能将您的个人信息与我们的关联公司、合作伙伴及第三 方服务 供应商、承包商及代理（例如代表我们发出电子邮件或推送通知的通讯服务提供商、为我们提供位置数据的地图服务供应商）分享（他们可能并非位于您所在的法域），用作下列用途：</p>\n" +
                    "<span>● 向您提供我们的服务；</span>\n" +
                    "<span>● 实现 “ 我们可能如何使用信息 ” 部分所述目的；</span>\n" +
                    "<span>● 履行我们在 《某某服务协议》 或本《隐私政策》中的义务和行使我们的权利；</span>\n" +
                    "<span>● 理解、维护和改善我们的服务。</span>\n" +
                    "<p>如我们或我们的关联公司与任何 上述第三 方分享您的个人信息，我们将努力确保该等第三方在使用您的个人信息时遵守本《隐私政策》及我们要求其遵守的其他适当的保密和安全措施。\n" +
                    "随着我们业务的持续发展，我们以及我们的关联公司有可能进行合并、收购、资产转让或类似的交易，您的个人信息有可能作为此类交易的一部分而被转移。我们将在转移前通知您。\n" +
                    "我们或我们的关联公司还可能为以下需要而保留、保存或披露您的个人信息：</p>\n" +
                    "<span>● 遵守适用的法律法规；</span>\n" +
                    "<span>● 遵守法院命令或其他法律程序的规定；</span>\n" +
                    "<span>● 遵守相关政府机关的要求 。</span>\n" +
                    "<span>为遵守适用的法律法规、维护社会公共利益，或保护我们的客户、我们或我们的集团公司、其他用户或雇员的人身和财产安全或合法权益 所合理 必需的用途。</span>\n" +
                    "<b>信息安全</b>\n" +
                    "<span>我们仅在本《隐私政策》所述目的所必需的期间和法律法规要求的时限内保留您的个人信息。</span>\n" +
                    "<span>我们使用各种安全技术和程序，以防信息的丢失、不当使用、未经授权阅览或披露。例如，在某些服务中，我们将利用加密技术（例如 SSL ）来保护您提供的个人信息。但请您理解，由于技术的限制以及可能存在的各种恶意手段，在互联网行业，即便竭尽所能加强安全措施，也不可能始终保证信息百分之百的安全。您需要了解，您接入我们的服务所用的系统和通讯网络，有可能因我们可控范围外的因素而出现问题。</span>\n" +
                    "<b>您分享的信息</b>\n" +
                    "<p>我们的多项服务，可让您不仅与自己的社交网络，也与使用该服务的所有用户公开分享您的相关信息，例如，您在我们的服务中所上传或发布的信息（包括 您公开 的个人信息、 您建立 的名单）、您对其他人上传或发布的信息 作出 的回应，以及包括与这些信息有关的位置数据和日志信息。使用我们服务的其他用户也有可能分享与 您有关 的信息（包括位置数据和日志信息）。特别是，我们的社交媒体服务，是专为使您与世界各地的用户共享信息而设计，您可以使共享信息实时、广泛地传递。只要您不删除共享信息，有关信息会一直留存在公共领域；即使您删除共享信息，有关信息仍可能由其他用户或不受我们控制的非关联第三方独立地缓存、复制或储存，或由其他用户或该等第三方在公共领域保存。\n" +
                    "因此，请您谨慎考虑通过我们的服务上传、发布和交流的信息内容。 在一些情况下，您可通过我们某些服务的隐私设定来控制有权 浏览您 共享信息的用 户范围。如要求从我们的服务中 删除您 的相关信息，请通过该等特别服务条款提供的方式操作。</p>\n" +
                    "<b>您分享的敏感个人信息</b>\n" +
                    "<p>某些个人信息因其特殊性可能被认为是敏感个人信息，例如您的种族、宗教、个人健康和医疗信息等。相比其他个人信息，敏感个人信息受到更加严格的保护。\n" +
                    "请注意，您在使用我们的服务时所提供、上传或发布的内容和信息（例如有关您社交活动的照片等信息），可能会泄露您的敏感个人信息。您需要谨慎地考虑，是否在使用我们的服务时披露相关敏感个人信息。\n" +
                    "您同意按本《隐私政策》所述的目的和方式来处理您的敏感个人信息。</p>\n" +
                    "<b>我们可能如何收集信息</b>\n" +
                    "<span>我们或我们的第三方合作伙伴 ， 可能通过 cookies 和 web beacon 收集和使用您的信息 ， 并将该等信息储存为日志信息。</span>\n" +
                    "<span>我们使用自己的 cookies 和 web beacon， 目的是为您提供更个性化的用户体验和服务 ， 并用于以下用途 ：</span>\n" +
                    "<b>● 记住您的身份。例如： cookies 和 web beacon 有助于我们 辨认您 作为我们的注册用户的身份，或 保存您 向我们提供的有关您的喜好或其他信息；</b>\n" +
                    "<b>● 分析您 使用我们服务的情况。例如 ， 我们可利用 cookies 和 web beacon 来了解您使 用 我们的服务进行什么活动，或哪些网页或服务最受您的欢迎;</b>\n" +
                    "<b>● 广告优化。 Cookies 和 web beacon 有助于我们根据您的信息 ， 向您提供与 您相关 的广告而非进行普遍的广告投放。</b>\n" +
                    "<p>我们为上述目的使用 cookies 和 web beacon 的同时，可能将通过 cookies 和 web beacon 收集的非个人身份信息，经统计加工后提供给广告商或其他合作伙伴，用于分析用户如何使用我们的服务，并用于广告服务。\n" +
                    "我们的产品和服务上可能会有广告商或其他合作方放置的 cookies 和 web beacon 。这些 cookies 和 web beacon 可能会收集与 您相关 的非个人身份信息，以用于分析用户如何使用该等服务、向您 发送您 可能感兴趣的广告，或用于评估广告服务的效果。这些第三方 cookies 和 web beacon 收集和使用该等信息，不受本《隐私政策》约束，而是受相关使用者的隐私政策约束，我们不对第三方的 cookies 或 web beacon 承担责任。\n" +
                    "您可以通过浏览器设置拒绝或管理 cookies 或 web beacon 。但请注意 ， 如果停用 cookies 或 web beacon， 您有可能无法享受最佳的服务体验 ， 某些服务也可能无法正常使用。同时，您还会收到同样数量的广告，但这些广告与您的相关性会降低。\n" +
                    "我们可能向您发送的邮件和信息</p>\n" +
                    "<b>邮件和信息推送</b>\n" +
                    "<p>您在使用我们的服务时，我们可能使用您的信息向您的设备发送电子邮件、新闻或推送通知。如您不希望收到这些信息，可以按照我们的相关提示，在设备上选择取消订阅。</p>\n" +
                    "<b>与服务有关的公告</b>\n" +
                    "<span>我们可能在必要时（例如因系统维护而暂停某一项服务时）向 您发出 与服务有关的公告。您可能无法取消这些与服务有关、性质不属于推广的公告。</span>\n" +
                    "<b>隐私政策的适用范围</b>\n" +
                    "<p>除某些特定服务外，我们所有的服务均适用本《隐私政策》。这些特定服务将适用特定的隐私政策。 针对某些特定服务的特定隐私政策，将更具体地说明我们在该等服务中如何使用您的信息。 该特定服务的隐私政策构成本《隐私政策》的一部分。 如相关特定服务的隐私政策与本《隐私政策》有不一致之处，适用该特定服务的隐私政策。\n" +
                    "除本《隐私政策》另有规定外，本《隐私条款》所用词语将与《某某服务协议》所定义的词语具有相同的涵义。\n" +
                    "请您注意，本《隐私政策》不适用于以下情况：</p>\n" +
                    "<b>● 通过我们的服务而接入的第三方服务（包括任何第三方网站）收集的信息；</b>\n" +
                    "<b>● 通过在我们服务中进行广告服务的其他公司或机构所收集的信息。</b>\n" +
                    "<b>变更</b>\n" +
                    "<p>我们可能适时修订本《隐私政策》的条款，该等修订构成本《隐私政策》的一部分。 如该等修订造成您在本《隐私政策》下权利的实质减少，我们将在修订生效前通过在主页上显著位置提示或向您发送电子邮件或以其他方式通知您。在该种情况下，若您继续使用我们的服务，即表示同意受经修订的本《隐私政策》的约束。</p>\n" +
                    "  <b>联系我们</b>\n" +
                    "<p>示例社区APP由示例网络科技有限公司提供</p>\n" +
                    "  <p>公司地址：示例省示例市示例区示例路1号</p>\n" +
                    "  <p>联系电话：000-00000000</p>\n" +
                    "  <p>邮箱：public@mail.example</p>\n" +
                    "</div>\n" +
                    "</div>\n" +
                    "</body>\n" +
                    "</html>\n" +
                    "\u200b\n";
            // With loadDataWithBaseURL, the markup is passed unencoded as UTF-8. This means the
            // Chinese text and characters such as the # in the CSS colours need no escaping. The
            // null base URL and null history URL mean no web origin is attached to the page.
            webView.loadDataWithBaseURL(null, privacyHtml, "text/html", "UTF-8", null);
        }else if (what.equals("loginagree")){
            // The registration agreement is fetched over HTTPS each time the screen opens, so it
            // needs network access; nothing is cached here beyond what WebView itself does.
            webView.loadUrl("https://www.app.example/index/register/agreements");
            // Unlike the other branches, this passes false and an empty string for the title
            // arguments, so the bar is set up without the text the other screens pass.
            initNavBar(true,R.drawable.ic_back,false,"",false, false);
        }else if (what.equals("rank")){
            // The level description reuses the ScrollView path, like "setupagree", but it replaces
            // the layout text with a string resource.
            scrollView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            // Loading the text from R.string.rankContent keeps it in resources, so it can be
            // edited or localised without touching this class.
            tvContent.setText(getResources().getString(R.string.rankContent));
            initNavBar(true,R.drawable.ic_back,true,"等级说明",false, false);
        }

    }

    /**
     * The base class uses this layout id, so it must contain views with ids wv_content, scrollView
     * and tv_agreecontent, or the fd lookups in initView have nothing to find.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_agreement;
    }
}
