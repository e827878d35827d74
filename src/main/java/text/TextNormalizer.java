package text;

public class TextNormalizer
{
    private static final TextNormalizer instance = new TextNormalizer();

    private TextNormalizer()
    {

    }

    public static TextNormalizer getInstance()
    {
        return instance;
    }
    /**
     * @param str 待处理的文本
     * @return 已处理的文本
     */
    public String normalize(String str)
    {
        if(str == null) return "";
        // Full-width spaces become plain spaces first, so the next step merges mixed runs into one
        // space.
        String result = str.replaceAll("\u3000+", " ");

        result = result.replaceAll(" +", " ");

        // windows下的换行，换为unix换行
        result = result.replaceAll("\r\n", "\n");

        // 下面这两句话是有顺序的
        // Spaces were collapsed above, so removing one space after each newline strips the whole
        // indent, and a line of spaces is left empty for the next step to merge.
        result = result.replaceAll("\n ", "\n");
        result = result.replaceAll("\n+", "\n");

        // 去除开头的空格、换行以及结尾的换行
        if (result.startsWith(" ")) result = result.substring(1);
        if (result.startsWith("\n")) result = result.substring(1);
        if (result.endsWith("\n")) result = result.substring(0, result.length() - 1);

        return result;
    }
}
