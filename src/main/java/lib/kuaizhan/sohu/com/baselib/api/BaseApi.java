/*
 * Base for API clients; each subclass supplies a host and sets up its service.
 */
package lib.kuaizhan.sohu.com.baselib.api;

public abstract class BaseApi
{
    protected abstract String getHost();

    protected abstract void initService();
}
