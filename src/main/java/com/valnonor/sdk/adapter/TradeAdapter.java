/*
 * Binds trade listings with time, price, title, server, game name and first picture, and picks the
 * platform icon from devicetype.
 */
package com.valnonor.sdk.adapter;


import com.valnonor.sdk.domain.TradeResult;
import com.valnonor.sdk.util.Util;

public class TradeAdapter extends BaseListViewAdapter<TradeResult.ListsBean> {
    public TradeAdapter() {
        super("valnonor_item_trade");

    }

    @Override
    protected void convert(BaseViewHolder helper, TradeResult.ListsBean item) {
        helper.setText("tv_time", item.getTime())
                .setText("tv_price", item.getPrices())
                .setText("tv_title", item.getTitle())
                .setText("tv_server", "区服：" + item.getServer())
                .setText("tv_game", item.getGamename())
                .setGone("iv_an", item.getDevicetype() == 1)
                .setGone("iv_ios", item.getDevicetype() == 0);

        Util.loadImage(item.getPic1(), helper.getView("iv"), 0);
    }
}
