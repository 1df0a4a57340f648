/*
 * Binds system notification rows: the title, the content as plain text and the time. When the
 * content carries img tags, the row also gets a nine-grid of those images. The content is split
 * around img tags, image sources are collected into a URL list with relative sources prefixed by
 * the forum host, and the remaining pieces are joined back into the text. The grid is shown and
 * wired through ninePicListener only when the first collected URL is non-empty.
 */
package com.ds.dingsheng.adapters;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.View;

import com.ds.dingsheng.R;
import com.ds.dingsheng.helpers.OnLoadListenerHelper;
import com.ds.dingsheng.menus.NewsSystemMenu;
import com.ds.dingsheng.utils.Adapter;
import com.ds.dingsheng.utils.CommonViewHolder;
import com.ds.dingsheng.utils.StringUtils;
import com.ds.dingsheng.views.NineGridTextLayout;

import java.util.ArrayList;
import java.util.List;

public class SystemNewsAdapter extends Adapter<NewsSystemMenu.DataBean> {

    private NineGridTextLayout nineGridTextLayout;
    private List<String> urlList;

    public SystemNewsAdapter(Context context, List<NewsSystemMenu.DataBean> datas, int layoutId, OnLoadListenerHelper onLoadListenerHelper) {
        super(context, datas, layoutId, onLoadListenerHelper);
    }

    @Override
    public void convert(CommonViewHolder holder, NewsSystemMenu.DataBean item, int position) {

        //标题
        holder.setText(R.id.tv_systemtitle, item.getTitle());
        // A fresh list is made on each bind, so images from a recycled row never carry over.
        urlList = new ArrayList<>();
        String content1 = item.getContent();
        if (content1.contains("<img")){
            List<String> contentList = StringUtils.cutStringByImgTag(content1);
            content1 = "";
            for (int i = 0 ; i < contentList.size(); i++){
                String string = contentList.get(i);
                if (string.contains("<img")){
                    String imgUrl = StringUtils.getImgSrc(string);
                    // Any source without http in it is treated as a path on the forum host.
                    if (!imgUrl.contains("http")){
                        imgUrl = "https://www.forum.example" + imgUrl;
                    }
                    urlList.add(imgUrl);
                }else{
                    content1 += string;
                }
            }
        }

        String content;
        // On API 24 and later, the text with img pieces removed is parsed. Older versions parse
        // the full original content instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            content = Html.fromHtml(content1, Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            content = Html.fromHtml(item.getContent()).toString();
        }
        nineGridTextLayout = holder.fd(R.id.layout_nine_grid);
        // Hidden by default, because holders are recycled and an earlier bind may have shown the
        // grid.
        nineGridTextLayout.setVisibility(View.GONE);
        if (!urlList.isEmpty() && !urlList.get(0).isEmpty()) {
            nineGridTextLayout.setVisibility(View.VISIBLE);
            nineGridTextLayout.setIsShowAll(false);
            nineGridTextLayout.isFill(true);
            nineGridTextLayout.setUrlList(urlList);
            ninePicListener(nineGridTextLayout);
        }
        //内容
        holder.setText(R.id.tv_systemcontent, content.trim());
        //时间
        holder.setText(R.id.tc_systemtime, item.getCreate_time());



    }
}
