package ca.syberia.workstation.services;

import java.io.File;

/**
 * Implemented by the calling application: the folders of the user and of the shared data.
 */
public interface WorkstationFileSystemLocationService
{
    /**
     * The current user's own folder; the shared data folder serves all users.
     */
    File getUserDirectory();

    File getSharedDataDirectory();
}
