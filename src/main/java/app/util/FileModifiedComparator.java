/*
 * Orders File objects by last-modified time, descending, by comparing the second argument's
 * timestamp against the first's.
 */
package app.util;

import java.io.File;
import java.util.Comparator;

public final class FileModifiedComparator implements Comparator
{
	// newest file first
	@Override
	public int compare(Object first,Object second)
	{
		return Long.valueOf(((File)second).lastModified()).compareTo(Long.valueOf(((File)first).lastModified()));
	}
}
