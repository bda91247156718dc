package ca.syberia.workstation.services;

/**
 * Implemented by the calling application to give its file system locations.
 */
public interface WorkstationFileSystemLocationServiceLocator
{
    /**
     * Gives the service through which the library finds the application's folders.
     */
    WorkstationFileSystemLocationService getFileSystemLocationService();
}
