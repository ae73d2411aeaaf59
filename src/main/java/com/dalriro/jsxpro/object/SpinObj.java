/*
 * Pairs an id and a name with a CompanyObject list; its text form is the name.
 */
package com.dalriro.jsxpro.object;

import java.util.ArrayList;
import java.util.List;

public class SpinObj {

    int id;
    List<CompanyObject> company;
    String name;

    public SpinObj(int id,String name,ArrayList<CompanyObject> company)
    {
        this.id = id;
        this.company = company;
        this.name = name;
    }

    public List<CompanyObject> getCompany() {
        return company;
    }

    /**
     * Returns null, not an empty list, when the company list is null or empty. Otherwise it builds
     * a new list of each element's code in list order, keeping duplicates. Every element must be
     * non-null.
     */
    public List<String> getCompanyCodeList()
    {
        if(getCompany() == null || getCompany().size() == 0)
            return null;
        List<String> t = new ArrayList<>();
        for(CompanyObject m:getCompany())
        {
            t.add(m.getCode());
        }
        return t;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return getName();
    }
}
