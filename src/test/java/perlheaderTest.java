import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class perlheaderTest {
    static final String OLD = "#!/usr/local/bin/perl";
    static final String NEW = "#!/usr/bin/perl";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    int status;

    // Starts the program as a process of its own in the temporary folder, in a UTF-8 locale,
    // feeds it input and returns what it printed.
    String run(String input, String... args) throws Exception {
        List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-cp", new File("target/classes").getAbsolutePath(), "perlheader"));
        cmd.addAll(Arrays.asList(args));
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(tmp.getRoot()).redirectErrorStream(true);
        pb.environment().put("LC_ALL", "C.UTF-8");
        Process p = pb.start();
        try (OutputStream in = p.getOutputStream()) {
            in.write(input.getBytes(StandardCharsets.UTF_8));
        }
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        status = p.waitFor();
        return out;
    }

    void write(String name, String text) throws Exception {
        Files.write(tmp.getRoot().toPath().resolve(name), text.getBytes(StandardCharsets.UTF_8));
    }

    String read(String name) throws Exception {
        return new String(Files.readAllBytes(tmp.getRoot().toPath().resolve(name)), StandardCharsets.UTF_8);
    }

    @Test
    public void argumentsRewriteOnlyFilesWithTheHeader() throws Exception {
        write("a.pl", OLD + "\nprint 1;\n");
        write("b.pl", OLD + "\nprint 2;\n");
        write("c.pl", "#!/bin/sh\necho 3\n");
        String out = run("", OLD, NEW, "a.pl", "b.pl", "c.pl");
        assertEquals(NEW + "\nprint 1;\n", read("a.pl"));
        assertEquals(NEW + "\nprint 2;\n", read("b.pl"));
        assertEquals("#!/bin/sh\necho 3\n", read("c.pl"));
        assertTrue(out, out.contains("処理対象ではありません : c.pl\n"));
        assertTrue(out, out.endsWith("処理を完了しました\n"));
        assertEquals(0, status);
    }

    @Test
    public void promptedEntryReasksEmptyHeaders() throws Exception {
        write("a.pl", OLD + "\nprint 1;\n");
        write("b.pl", OLD + "\n");
        String out = run("\n" + OLD + "\n\n" + NEW + "\na.pl\nb.pl\n\n");
        assertEquals(2, out.split("ヘッダーが入力されていません", -1).length - 1);
        assertEquals(NEW + "\nprint 1;\n", read("a.pl"));
        assertEquals(NEW + "\n", read("b.pl"));
        assertEquals(0, status);
    }

    @Test
    public void missingFileIsReportedAndOthersGoOn() throws Exception {
        write("a.pl", OLD + "\n");
        write("b.pl", OLD + "\n");
        String out = run("", OLD, NEW, "a.pl", "missing.pl", "b.pl");
        assertTrue(out, out.contains("ファイルが読み込めません : missing.pl\n"));
        assertEquals(NEW + "\n", read("a.pl"));
        assertEquals(NEW + "\n", read("b.pl"));
    }

    @Test
    public void inputEndingBeforeTheHeaderEndsWithStatus9() throws Exception {
        String out = run("");
        assertTrue(out, out.contains("標準入力が使用できません"));
        assertEquals(9, status);
    }
}
