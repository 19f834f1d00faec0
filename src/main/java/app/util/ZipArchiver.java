/*
 * Writes the files at the given paths into one zip archive at zipPath, each stored under the part
 * of its path after the last '/'. Contents are copied through a 2048-byte buffer. A
 * FileNotFoundException, for the archive or any input, is logged and ends writing without being
 * rethrown; other IOExceptions reach the caller after the stream is closed.
 */
package app.util;

import app.logging.AppLogger;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipArchiver
{
	public final String[] files;
	public final String zipPath;

	public ZipArchiver(String zipPath, String[] files)
	{
		this.files = files;
		this.zipPath = zipPath;
	}

	public void writeZip()
			throws IOException
	{
		ZipOutputStream inZipPath = null;
		try
		{
			FileOutputStream writeZipPath = new FileOutputStream(zipPath);
			inZipPath = new ZipOutputStream(writeZipPath);
			byte[] data = new byte[2048];

			for(String filePath : files)
			{
				FileInputStream inFilePath = new FileInputStream(filePath);
				BufferedInputStream bzInputStream = new BufferedInputStream(inFilePath,2048);
				try
				{
					// Only the base name is kept, so two inputs with the same name in different
					// directories make putNextEntry throw a ZipException for the duplicate entry.
					ZipEntry entry = new ZipEntry(filePath.substring(filePath.lastIndexOf("/") + 1));
					inZipPath.putNextEntry(entry);
					int readCount;
					while((readCount = bzInputStream.read(data,0,2048)) != -1)
					{
						inZipPath.write(data,0,readCount);
					}
				}
				finally
				{
					bzInputStream.close();
				}
			}
			inZipPath.close();
		}
		catch(FileNotFoundException fNFException)
		{
			AppLogger.logException("Zip ",fNFException,"ZipUtility",true);
			fNFException.printStackTrace();
		}
		finally
		{
			// Also runs after a missing-file exit, closing the stream over whatever entries were
			// already written.
			if(inZipPath != null)
			{
				inZipPath.close();
			}
		}
	}
}
