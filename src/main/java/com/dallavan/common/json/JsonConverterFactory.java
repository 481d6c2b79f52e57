/*
 * Plugs fastjson into Retrofit. Retrofit asks this factory for a converter for each call's types.
 * It returns a JsonResponseBodyConverter for replies and a JsonRequestBodyConverter for request
 * bodies, and both are built from the factory's fields. The private constructor sets only the
 * parser config and parser flags, so serializeConfig, serializerFeatures and features keep their
 * default null. Each converter checks for null and falls back to fastjson's plain call in that
 * case.
 */
package com.dallavan.common.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class JsonConverterFactory extends Converter.Factory {

    private SerializeConfig serializeConfig;
    private ParserConfig parserConfig;

    private SerializerFeature[] serializerFeatures;
    private Feature[] features;
    private int parserFeatures;

    private JsonConverterFactory() {
        this.parserConfig = ParserConfig.getGlobalInstance();
        this.parserFeatures = JSON.DEFAULT_PARSER_FEATURE;
    }

    public static JsonConverterFactory create() {
        return new JsonConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // A new converter is built for each requested Type, because the target type differs per
        // call; the annotations are not consulted.
        return new JsonResponseBodyConverter<>(type, parserConfig, parserFeatures, features);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return new JsonRequestBodyConverter<>(serializeConfig, serializerFeatures);
    }
}
