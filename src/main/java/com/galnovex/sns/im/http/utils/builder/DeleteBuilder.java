/*
 * BaseBuilder with its method fixed to DELETE; it adds no other behaviour.
 */
package com.galnovex.sns.im.http.utils.builder;

/**
 * DELETE 请求构造器
 */
public class DeleteBuilder extends BaseBuilder {

    public DeleteBuilder() {
        super("DELETE");
    }
}
