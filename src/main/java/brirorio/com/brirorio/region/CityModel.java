/*
 * City node in a province, city and district hierarchy, holding its districts plus public postcode
 * and cityCode fields.
 */
package brirorio.com.brirorio.region;

import java.util.List;

public class CityModel {


    private String name;
    private List<DistrictModel> districtList;
    public String postcode;
    public String cityCode;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<DistrictModel> getDistrictList() {
        return districtList;
    }

    public void setDistrictList(List<DistrictModel> districtList) {
        this.districtList = districtList;
    }

    @Override
    public String toString() {
        // Nests each district's toString output; postcode and cityCode are left out.
        return "CityModel [name=" + name + ", districtList="
                + districtList + "]";
    }
}
