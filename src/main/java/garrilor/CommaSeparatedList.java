package garrilor;

import java.util.ArrayList;

//------------------------------------------------------------------------------
//                             Class Definition
//------------------------------------------------------------------------------

/**  A list of names given as one comma separated string, such as the
 *   section and qm attributes or the -section and -qmlist arguments.
 */
public class CommaSeparatedList
{
    private ArrayList<String> items = new ArrayList<String>();

    public CommaSeparatedList(String list)
    {
        // Empty pieces are skipped, so "" or ",," gives no names, and " b , c" gives b and c.
        String[] names = list.split(",");
        for(int i = 0; i < names.length; i++)
        {
            String name = names[i].trim();
            if(name.length() > 0)
                items.add(name);
        }
    }

    //----------------------------------------------------------
    // true when any of the comma separated names is in the list
    // (names are matched exactly, case kept)
    //----------------------------------------------------------
    public boolean listContains(String names)
    {
        CommaSeparatedList other = new CommaSeparatedList(names);
        for(int i = 0; i < other.items.size(); i++)
        {
            // Names match exactly and case counts, so "B" does not match b.
            if(items.contains(other.items.get(i)))
                return true;
        }
        // An empty or all-blank names string never matches.
        return false;
    }
} // end of class
