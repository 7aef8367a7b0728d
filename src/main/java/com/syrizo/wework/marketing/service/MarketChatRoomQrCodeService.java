package com.syrizo.wework.marketing.service;

import com.syrizo.wework.dal.wework.dto.QrCodeResult;
import com.syrizo.wework.marketing.dto.CreateRoomContext;
import com.syrizo.wework.marketing.dto.req.MarketChatRoomQrcodeReq;
import com.syrizo.wework.marketing.dto.resp.MarketChatRoomQrcodeResp;

/**
 * The two getQrcode overloads differ by input: a room context plus first-code URL, or a channel
 * request. Cached codes are written by bizId but read and deleted by room ID.
 */
public interface MarketChatRoomQrCodeService {
    /**
     * 获取群二维码
     * @param ctx
     * @param qrCodeUrl 内嵌多个二维码的图片，就算只有一个群，也是一张多个二维码的图片，这里只是该图片的第一个二维码url
     * @return
     */
    QrCodeResult getQrcode(CreateRoomContext ctx, String qrCodeUrl);

    /**
     * 获取渠道二维码
     *
     * @param req
     * @return
     */
    MarketChatRoomQrcodeResp getQrcode(MarketChatRoomQrcodeReq req);

    /**
     * 缓存群二维码
     *
     * @param bizId 群ID
     * @param codeName 群名称，必须包含群序号
     * @param qrcodeUrl
     */
    void cacheQrcode(Long bizId, String codeName, String qrcodeUrl);

    /**
     * 获取缓存的群二维码
     *
     * @param roomId
     * @return
     */
    MarketChatRoomQrcodeResp getCachedQrcode(Long roomId);

    /**
     * 删除一缓存的群二维码
     * @param roomId
     */
    void deleteCache(Long roomId);
}
