import java.util.regex.Pattern;

public class SearchByAcousId
{

    public static void main(String[] args) throws Exception
    {
        String query = "fr'ed";
        String replace = "tom";
        String text = "fr'ed and fr'ed:and>fred and fred";

        //Match anything
        Pattern p = Pattern.compile(query);
        System.out.println(p.matcher(text).replaceAll(replace));

        //Match only on word boundaries(doesnt match < :>)
        p = Pattern.compile("(?<=\\b)" + query + "(?=\\b)");
        System.out.println(p.matcher(text).replaceAll(replace));

        //Match only on word boundaries(matches < :>)
        p = Pattern.compile(query + "(?=\\W+)");
        System.out.println(p.matcher(text).replaceAll(replace));
        // Inside a character class $ is literal, so this lookahead needs a non-word character or
        // dollar sign, not end of input.
        p = Pattern.compile(query + "(?=[\\W$]+)");
        System.out.println(p.matcher(text).replaceAll(replace));
        p = Pattern.compile(query + "(?=\\W$+)");
        System.out.println(p.matcher(text).replaceAll(replace));

        //Match anything
        text = "freddy and freddy and freddy";
        // The second text has no apostrophe, so none of the following patterns match and it prints
        // unchanged.
        p = Pattern.compile(query);
        System.out.println(p.matcher(text).replaceAll(replace));


        //Match anthing that starts with the query string, but doesn't end at end boundary(however only replaces query upto boundary)
        //but does not already end in boundary
        p = Pattern.compile("(?<=\\W)" + query + "(?=\\W+)");
        System.out.println(p.matcher(text).replaceAll(replace));
        p = Pattern.compile(query + "(?=[\\W$]+)");
        System.out.println(p.matcher(text).replaceAll(replace));

    }
}
