/*
 * Reads a user name, password and status from standard input. It adds them, with an empty full
 * name and e-mail, as an entry in the password file named by the first argument.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;

import mellatix.tango.server.PasswdManager;

public class tp
{
    public static void main(String args[])
    {
        try
        {
            BufferedReader inp = new BufferedReader(new InputStreamReader(
                System.in));
            PasswdManager pw;

            pw = new PasswdManager(args[0]);
            System.out.print("User name: ");
            String s = inp.readLine();
            System.out.print("Password: ");
            String p = inp.readLine();
            System.out.print("Status: ");
            String t = inp.readLine();
            // Only the user name is checked; the password and status go to addEntry exactly as
            // typed.
            if (s.length() == 0)
            {
                System.out.println("User name not specified");
            }
            else
            {
                pw.addEntry(s, p, t, "", "");
                System.out.println("Entry accepted");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
