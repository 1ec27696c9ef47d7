/*
 * Creates a DefaultInterceptor from the context, name and callback carried in the params object.
 */
package rich;

public final class DefaultInterceptorFactory implements Interceptor2.InterceptorFactory {
    public DefaultInterceptorFactory() {
    }

    @Override
    public Interceptor2 create(Interceptor2.InterceptorParams param) {
        return new DefaultInterceptor(param.context, param.name, param.callback);
    }
}
