package ca.syberia.util.regex;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Pattern;

/**
 * Rewrites the text of a stream with the rules of a rule file. A rule file holds one rule a line: a regular
 * expression, a TAB, its replacement ({@code $1} references, {@code \n} for a line break). Blank lines and lines
 * starting with {@code #} are skipped. The rules apply in order to the whole text, {@code ^} and {@code $} matching
 * at each line.
 */
public class InputStreamRegularExpressionProcessor
{
    private static final String RULE_SEPARATOR = "\t";
    private static final String COMMENT_START = "#";
    private static final String LINE_BREAK_ESCAPE = "\\n";

    private final File m_ruleFile;
    private final InputStream m_inputStream;

    public InputStreamRegularExpressionProcessor(String ruleFilePath, InputStream inputStream)
    {
        m_ruleFile = new File(ruleFilePath);
        m_inputStream = inputStream;
    }

    /**
     * @return the rewritten text as a stream, or null, leaving the stream untouched, when the rule file does not exist.
     * @throws IOException if the rule file or the stream cannot be read.
     */
    public InputStream doApplyRules() throws IOException
    {
        if (!m_ruleFile.isFile())
        {
            return null;
        }

        String text = new String(m_inputStream.readAllBytes(), StandardCharsets.UTF_8);
        for (String rule : Files.readAllLines(m_ruleFile.toPath(), StandardCharsets.UTF_8))
        {
            if (rule.trim().isEmpty() || rule.startsWith(COMMENT_START))
            {
                continue;
            }
            final int separator = rule.indexOf(RULE_SEPARATOR);
            if (separator < 0)
            {
                throw new IOException("Rule without a TAB in " + m_ruleFile + ": " + rule);
            }
            final String replacement = rule.substring(separator + 1).replace(LINE_BREAK_ESCAPE, "\n");
            text = Pattern.compile(rule.substring(0, separator), Pattern.MULTILINE).matcher(text).replaceAll(replacement);
        }
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }
}
