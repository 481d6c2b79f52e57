/*
 * Plain holder for one picture entry of ExtBingliVo.pictureList; the one-argument constructor sets
 * only fileUrl.
 */
package com.dallavan.chat.model.ext;

/**
 * 图片信息
 */
public class ExtPicVo {
    public String fileUrl;
    public String attaId;
    public String consultId;
    public String fileType;

    public ExtPicVo() {}
    public ExtPicVo(String fileUrl) {
        this.fileUrl = fileUrl;
    }
}
