package ca.syberia.util;

/**
 * Holds the service locator that the calling application registers.
 */
public class GlobalServiceLocator
{
    private static volatile Object s_serviceLocator;

    private GlobalServiceLocator() {}

    /**
     * @return the registered service locator, null when none.
     */
    public static Object getServiceLocator()
    {
        return s_serviceLocator;
    }

    public static void setServiceLocator(Object serviceLocator)
    {
        s_serviceLocator = serviceLocator;
    }
}
