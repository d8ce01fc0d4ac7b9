/*
 * Reads every whitespace-separated token of a text file, line by line, parses it as a Double and
 * inserts it through the iterator, so values land in file order at the iterator's position. The
 * file is closed even if parsing throws.
 */
package org.prilelin.algorithms.parallelGWAS;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ListIterator;
import java.util.StringTokenizer;

public class Reader<T extends Number>
{
  public Reader(String filePath, ListIterator<T> outputIterator) throws IOException
  {
    BufferedReader br = new BufferedReader(new FileReader(filePath));
    String line;
    
    try
    {
      while ((line = br.readLine()) != null)
      {
        StringTokenizer tk = new StringTokenizer(line);
        while (tk.hasMoreTokens())
        {
          String token = tk.nextToken();
          outputIterator.add((T) new Double(token));
        }
      }
    }
    finally
    {
      br.close();
    }
  }
}
