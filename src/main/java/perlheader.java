/*
 * Replaces the first line of text files when it exactly matches a given header, as a
 * header-swapping command-line tool. The header, the replacement and the file names come from the
 * arguments when at least three are given. Otherwise, whichever of the first two is missing is
 * prompted for on standard input, and then the file names are read one per line. Each file is read
 * whole into a buffer and only then rewritten, so a file that fails to read is left untouched.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class perlheader {
    public static void main(String[] args) {
        String header = "";
        String repheader = "";
        String buf = "";
        ArrayList<String> filename = new ArrayList<String>(0);
        BufferedReader stdin = null;
        BufferedReader fileread = null;
        BufferedWriter filewrite = null;
        StringBuffer flist = new StringBuffer();

        // Three or more arguments skip standard input entirely, including the file-list prompt.
        if (args.length >= 3) {
            header = args[0];
            repheader = args[1];
            for (int i = 2; i < args.length; i++) {
                filename.add(args[i]);
            }
        } else {
            try {
                stdin = new BufferedReader(new InputStreamReader(System.in));
                if (args.length < 1) {
                    System.out.println("置換するヘッダー文字列を入力してください");
                    // A blank line re-prompts. End of input makes readLine return null, which
                    // throws here and ends the program through the catch below with status 9.
                    while ((header = stdin.readLine()).equals("")) {
                        System.out.println("ヘッダーが入力されていません");
                    }
                } else {
                    header = args[0];
                }
                if (args.length < 2) {
                    System.out.println("置換後のヘッダー文字列を入力してください");
                    while ((repheader = stdin.readLine()).equals("")) {
                        System.out.println("ヘッダーが入力されていません");
                    }
                } else {
                    repheader = args[1];
                }
                System.out.println("処理対象ファイル名を入力してください");
                // An empty line or the end of input ends the list.
                while ((buf = stdin.readLine()) != null && !buf.equals("")) {
                    filename.add(buf);
                }
                stdin.close();
            } catch (Exception e) {
                System.out.println("標準入力が使用できません");
                e.printStackTrace();
                System.exit(9);
            }
        }
        
        for (int i = 0; i < filename.size(); i++) {
            // The buffer is reused across files, so it is emptied before each one.
            flist.setLength(0);
            try {
                // Read here and written back below with the platform default charset.
                fileread = new BufferedReader(new InputStreamReader(new FileInputStream(filename.get(i))));
                buf = fileread.readLine();
                // Only an exact, whole-line match of the first line counts. An empty file reads
                // null and is skipped.
                if (!header.equals(buf)) {
                    System.out.println("処理対象ではありません : " + filename.get(i));
                    fileread.close();
                    fileread = null;
                    continue;
                } else {
                    // Every line is rejoined with a plain newline, so CRLF endings become LF and a
                    // trailing newline is added even if the file had none.
                    flist.append(repheader + "\n");
                    while ((buf = fileread.readLine()) != null) {
                        flist.append(buf + "\n");
                    }
                    fileread.close();
                    fileread = null;
                }
            } catch (Exception e) {
                System.out.println("ファイルが読み込めません : " + filename.get(i));
                e.printStackTrace();
                try {
                    // fileread is still null when opening the file threw, and the resulting
                    // exception is swallowed.
                    fileread.close();
                } catch (Exception e2) {}
                fileread = null;
                continue;
            }

            try {
                // Opening the stream truncates the file, which is why the content was fully
                // buffered beforehand.
                filewrite = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename.get(i))));
                filewrite.write(flist.toString());
                filewrite.close();
                filewrite = null;
            } catch (Exception e) {
                System.out.println("ファイルに書き込めません : " + filename.get(i));
                e.printStackTrace();
                try {
                    filewrite.close();
                } catch (Exception e2) {}
                filewrite = null;
            }
        }
        System.out.println("処理を完了しました");
        // Exits with status 0 even when some files were skipped or failed.
        System.exit(0);
    }
}
