/*
 * Tests a command-line program, run as a separate JVM on scripts in a temporary folder, that swaps
 * an old first-line header for a new one. Headers and file names come from arguments or, when
 * arguments are absent, from standard input prompts. Each test writes files, calls run, then
 * checks file contents, printed output and the shared status field, which holds the exit code only
 * after run returns.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class perlheaderTest {
    static final String OLD = "#!/usr/local/bin/perl";
    static final String NEW = "#!/usr/bin/perl";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Overwritten by every run call, so read it before the next call.
     */
    int status;

    // Starts the program as a process of its own in the temporary folder, in a UTF-8 locale,
    // feeds it input and returns what it printed.
    String run(String input, String... args) throws Exception {
        // Runs the test's own JVM on target/classes under the working directory, so the main class
        // must already be compiled there.
        List<String> cmd = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java",
                "-cp", Paths.get("target/classes").toAbsolutePath().toString(), "perlheader"));
        cmd.addAll(List.of(args));
        // Merging stderr into stdout lets assertions see messages printed to either stream.
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(tmp.getRoot()).redirectErrorStream(true);
        pb.environment().put("LC_ALL", "C.UTF-8");
        Process p = pb.start();
        // Closing stdin marks end of input, so an empty string gives the program immediate end of
        // input.
        try (OutputStream in = p.getOutputStream()) {
            in.write(input.getBytes(StandardCharsets.UTF_8));
        }
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        status = p.waitFor();
        return out;
    }

    Path file(String name) {
        return tmp.getRoot().toPath().resolve(name);
    }

    @Test
    public void argumentsRewriteOnlyFilesWithTheHeader() throws Exception {
        Files.writeString(file("a.pl"), OLD + "\nprint 1;\n");
        Files.writeString(file("b.pl"), OLD + "\nprint 2;\n");
        Files.writeString(file("c.pl"), "#!/bin/sh\necho 3\n");
        // c.pl has a different first line, so it must stay unchanged and be reported.
        String out = run("", OLD, NEW, "a.pl", "b.pl", "c.pl");
        assertEquals(NEW + "\nprint 1;\n", Files.readString(file("a.pl")));
        assertEquals(NEW + "\nprint 2;\n", Files.readString(file("b.pl")));
        assertEquals("#!/bin/sh\necho 3\n", Files.readString(file("c.pl")));
        assertTrue(out, out.contains("処理対象ではありません : c.pl\n"));
        assertTrue(out, out.endsWith("処理を完了しました\n"));
        assertEquals(0, status);
    }

    @Test
    public void promptedEntryReasksEmptyHeaders() throws Exception {
        Files.writeString(file("a.pl"), OLD + "\nprint 1;\n");
        Files.writeString(file("b.pl"), OLD + "\n");
        // Traced: blank, OLD, blank, NEW, a.pl, b.pl, then a blank line ending the list; each
        // blank header line brings one re-prompt, so two.
        String out = run("\n" + OLD + "\n\n" + NEW + "\na.pl\nb.pl\n\n");
        // With limit -1, the piece count minus one equals the number of occurrences.
        assertEquals(2, out.split("ヘッダーが入力されていません", -1).length - 1);
        assertEquals(NEW + "\nprint 1;\n", Files.readString(file("a.pl")));
        assertEquals(NEW + "\n", Files.readString(file("b.pl")));
        assertEquals(0, status);
    }

    @Test
    public void missingAndEmptyFilesAreReportedAndOthersGoOn() throws Exception {
        Files.writeString(file("a.pl"), OLD + "\n");
        Files.writeString(file("empty.pl"), "");
        Files.writeString(file("b.pl"), OLD + "\n");
        // missing.pl is never created, and empty.pl has no first line to match; both are reported
        // and b.pl is still rewritten.
        String out = run("", OLD, NEW, "a.pl", "missing.pl", "empty.pl", "b.pl");
        assertTrue(out, out.contains("ファイルが読み込めません : missing.pl\n"));
        assertTrue(out, out.contains("処理対象ではありません : empty.pl\n"));
        assertEquals("", Files.readString(file("empty.pl")));
        assertEquals(NEW + "\n", Files.readString(file("a.pl")));
        assertEquals(NEW + "\n", Files.readString(file("b.pl")));
    }

    @Test
    public void endOfInputEndsTheFileListButNotTheHeaderEntry() throws Exception {
        Files.writeString(file("a.pl"), OLD + "\n");
        Files.writeString(file("b.pl"), OLD + "\n");
        // The list has no trailing newline or blank line, so end of input ends it after b.pl.
        run("a.pl\nb.pl", OLD, NEW);
        assertEquals(NEW + "\n", Files.readString(file("a.pl")));
        assertEquals(NEW + "\n", Files.readString(file("b.pl")));
        assertEquals(0, status);
        // With no arguments and empty input, the header prompt reaches end of input, giving exit
        // status 9.
        String out = run("");
        assertTrue(out, out.contains("標準入力が使用できません"));
        assertEquals(9, status);
    }
}
