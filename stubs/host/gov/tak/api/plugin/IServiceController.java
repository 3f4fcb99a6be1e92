// Stand-in for the host map application's service controller: hands a plug-in the host's services.
package gov.tak.api.plugin;

public interface IServiceController {
    <T> T getService(Class<T> serviceClass);
}
