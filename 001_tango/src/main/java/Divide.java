/*
 * Splits the line-based text file named by the first argument into numbered files prefix1.txt,
 * prefix2.txt and so on, where the prefix is the name up to its first dot. Each output file starts
 * with a header line "prefixN:" and takes input lines until the next line would push its running
 * size past MAX. Every line, header included, counts as its length plus two.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * This utility divides an associative array text file (such as passwords file)
 * in pieces no more than 4kB.
 */

public class Divide
{

  public static void main(String args[])
  {
    BufferedReader r = null;
    BufferedWriter w = null;
    String s = null;
    int length = 0;
    final int MAX = 4096 - 2;
    String prefix = null;
    int i = 1;
    File f;
    FileReader fr;
    FileWriter fw;
    String str_i;
    
    // Example: "users.txt" gives prefix "users", so the first output is users1.txt with header
    // "users1:", counted as 9.
    prefix = args[0].substring(0, args[0].indexOf('.'));
    f = new File(args[0]);
    try
    {
      fr = new FileReader(f);
      r = new BufferedReader(fr);
      s = r.readLine();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      System.exit(1);
    }
    
    try
    {
      length = 0;
      f = new File(prefix + (i) + ".txt");
      fw = new FileWriter(f);
      w = new BufferedWriter(fw);
      str_i = prefix + (i) + ":";
      length += str_i.length() + 2;
      i++;
      w.write(str_i, 0, str_i.length());
      w.newLine();
      w.flush();
    }
    catch (Exception e)
    {
      w = null;
      e.printStackTrace();
    }
    
    while (s != null)
    {
      try
      {
        // After switching files the line is written without a second check, so a line longer than
        // MAX still goes into the new file after its header.
        if (length + s.length() > MAX)
        {
          length = 0;
          w.close();
          f = new File(prefix + (i) + ".txt");
          fw = new FileWriter(f);
          w = new BufferedWriter(fw);
          str_i = prefix + (i) + ":";
          length += str_i.length() + 2;
          i++;
          w.write(str_i, 0, str_i.length());
          w.newLine();
          w.flush();
        }
        
        w.write(s, 0, s.length());
        w.newLine();
        w.flush();
        length += s.length() + 2;
        
        s = r.readLine();
      }
      catch (Exception e)
      {
        e.printStackTrace();
        System.exit(1);
      }
    }     
  }
}
