/*
 * Accepts files named like "INR1.xml": the name must start with "INR" and end with ".xml", and
 * case matters.
 */
package app.policy;

import java.io.File;
import java.io.FileFilter;

class InrFileFilter
    implements FileFilter
{

    InrFileFilter(DataMigrationManager datamigrationmanager)
    {
        manager = datamigrationmanager;
    }

    @Override
    public boolean accept(File file)
    {
        return file.getName().startsWith("INR") && file.getName().endsWith(".xml");
    }

    final DataMigrationManager manager;
}
