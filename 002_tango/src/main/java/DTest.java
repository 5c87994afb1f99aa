/*
 * Fills a PasswdManager backed by ./users.txt with eighteen test entries, then prints what
 * passwordOK returns for three guest logins. All additions happen before the checks, and any
 * exception from either step is printed instead of ending main with an error.
 */
import mellatix.tango.server.PasswdManager;
import mellatix.tango.test.Log;

public class DTest {

    public static void main(String[] args) {
	try {
	    Log.init(4);

	    PasswdManager pm=new PasswdManager("./users.txt");

	    // Each call passes five strings: the id twice, a role ("student" here, "prof" for the last
	    // entry), a display name and a mail address.
	    pm.addEntry("user01","user01"
			,"student","Test User 01","user01@mail.example");
	    pm.addEntry("user02","user02"
			,"student","Test User 02","user02@mail.example");
	    pm.addEntry("user03","user03"
			,"student","Test User 03","user03@mail.example");
	    pm.addEntry("user04","user04"
			,"student","Test User 04","user04@mail.example");
	    pm.addEntry("user05","user05"
			,"student","Test User 05","user05@mail.example");
	    pm.addEntry("user06","user06"
			,"student","Test User 06","user06@mail.example");
	    pm.addEntry("user07","user07"
			,"student","Test User 07","user07@mail.example");
	    pm.addEntry("user08","user08"
			,"student","Test User 08","user08@mail.example");
	    pm.addEntry("user09","user09"
			,"student","Test User 09","user09@mail.example");
	    pm.addEntry("user10","user10"
			,"student","Test User 10","user10@mail.example");
	    pm.addEntry("user11","user11"
			,"student","Test User 11","user11@mail.example");
	    pm.addEntry("user12","user12"
			,"student","Test User 12","user12@mail.example");
	    pm.addEntry("user13","user13"
			,"student","Test User 13","user13@mail.example");
	    pm.addEntry("user14","user14"
			,"student","Test User 14","user14@mail.example");

	    pm.addEntry("user15","user15"
			,"student","Test User 15","user15@mail.example");
	    pm.addEntry("user16","user16"
			,"student","Test User 16","user16@mail.example");
	    pm.addEntry("user17","user17"
			,"student","Test User 17","user17@mail.example");
	    pm.addEntry("professor","professor"
			,"prof","Test Professor","prof@mail.example");
	    

	    // None of these guest ids is among the ids added above, so the printed results depend on
	    // what the manager holds apart from this run's entries.
	    System.out.println(pm.passwordOK("guest01","guest01"));
	    System.out.println(pm.passwordOK("guest02","guest02"));
	    System.out.println(pm.passwordOK("guest03","guest03"));
	} catch(Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Prints the character count, then the value of each byte with no separator between them, so
     * "ab" gives 29798; a null argument prints nothing.
     */
    private static void printPWD(String pwd) {
	if(pwd==null)
	    return;
	System.out.print(pwd.length());
	for(int i=0; i<pwd.length(); i++)
	    System.out.print(pwd.getBytes()[i]);
	System.out.println("");
    }
}
