/*
 * Each dictionary is a flat string array that alternates code and label. toList turns one into
 * DictionaryVo entries in array order. findTitle scans the same pairs to map a code back to its
 * label.
 */
package com.dallavan.common;

import com.dallavan.common.model.DictionaryVo;

import java.util.ArrayList;

/**
 * 字典: 性别、与户主关系、证件类型、认证方式. 选择器按列表下标取值, 顺序不可改.
 * 每次返回新的条目, 调用方改写 iid/title 不影响字典本身
 */
public class DictionaryCache {
    // 下标0为男, 1为女
    private static final String[] SEX = {"1", "男", "0", "女"};
    // 户主本人(0)不在可选关系中
    private static final String[] RELATION = {"1", "父母", "2", "夫妻", "3", "子女", "4", "孙(女)或外孙(女)",
            "5", "祖父母或外祖父母", "6", "兄弟姐妹", "7", "其他"};
    // 第一项为默认证件类型
    private static final String[] CARD_TYPE = {"1", "身份证", "2", "护照", "3", "军官证",
            "4", "港澳居民来往内地通行证", "5", "台湾居民来往大陆通行证"};
    // 认证方式: 1 为预留手机号认证
    private static final String[] CERTIFICATE_WAY = {"0", "就诊卡号认证", "1", "预留手机号认证"};

    public static ArrayList<DictionaryVo> getSexList() {
        return toList(SEX);
    }

    public static ArrayList<DictionaryVo> getRelationList() {
        return toList(RELATION);
    }

    public static ArrayList<DictionaryVo> getCardTypeList() {
        return toList(CARD_TYPE);
    }

    /**
     * 认证方式
     */
    public static ArrayList<DictionaryVo> getAll() {
        // Returns the two certificate ways in array order, code 0 first and then code 1.
        return toList(CERTIFICATE_WAY);
    }

    public static String getSexName(int iid) {
        return findTitle(SEX, iid);
    }

    public static String getRelationName(int iid) {
        return findTitle(RELATION, iid);
    }

    public static String getCardTypeName(int iid) {
        return findTitle(CARD_TYPE, iid);
    }

    /**
     * pairs 依次为 iid, title
     */
    private static ArrayList<DictionaryVo> toList(String[] pairs) {
        ArrayList<DictionaryVo> list = new ArrayList<>();
        // The index steps by two, so each array must have even length and hold a parseable integer
        // in every even slot.
        for (int i = 0; i < pairs.length; i += 2) {
            DictionaryVo vo = new DictionaryVo();
            vo.iid = Integer.parseInt(pairs[i]);
            vo.title = pairs[i + 1];
            list.add(vo);
        }
        return list;
    }

    /**
     * 不在字典中的值为""
     */
    private static String findTitle(String[] pairs, int iid) {
        for (int i = 0; i < pairs.length; i += 2) {
            // Example: getRelationName(3) checks codes 1, 2 and 3 and returns 子女. If a code
            // appeared twice, the first pair would win. getSexName(2) matches nothing and falls
            // through to the empty result.
            if (Integer.parseInt(pairs[i]) == iid) {
                return pairs[i + 1];
            }
        }
        return "";
    }
}
