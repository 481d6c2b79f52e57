/*
 * Reads a Retrofit response body as text and parses it with fastjson into the Type that the
 * factory supplied.
 */
package com.dallavan.common.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class JsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    /**
     * Passed in place of a null features array, so the varargs call gets an empty list.
     */
    private static final Feature[] DEFAULT_FEATURES = new Feature[0];

    private Type type;
    private ParserConfig parserConfig;

    private int parserFeatures;
    private Feature[] features;

    JsonResponseBodyConverter(Type type, ParserConfig parserConfig, int parserFeatures, Feature... features) {
        this.type = type;
        this.parserConfig = parserConfig;
        this.parserFeatures = parserFeatures;
        this.features = features;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        try {
            // The whole body is read into memory as a string first. The finally block closes it
            // even when reading or parsing throws.
            return JSON.parseObject(value.string(), type, parserConfig, parserFeatures, features != null ? features : DEFAULT_FEATURES);
        } finally {
            value.close();
        }
    }
}
