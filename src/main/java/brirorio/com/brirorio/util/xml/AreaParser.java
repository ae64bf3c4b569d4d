/*
 * A SAX handler that builds a province, city and district tree from element attributes only; text
 * content is ignored. startElement creates a fresh model for each province, city or district tag.
 * endElement attaches the current child to its current parent, so districts must be nested in a
 * city and cities in a province. Each finished city is also appended to the list obtained from
 * AppManager, which is shared outside this parser.
 */
package brirorio.com.brirorio.util.xml;

import brirorio.com.brirorio.application.AppManager;
import brirorio.com.brirorio.region.CityModel;
import brirorio.com.brirorio.region.DistrictModel;
import brirorio.com.brirorio.region.ProvinceModel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AreaParser extends DefaultHandler {

    private List<ProvinceModel> provinces = new ArrayList<ProvinceModel>();
    // 包含所有市级别数据
    List<CityModel> allCities;
    /**
     * These start as placeholder objects, so endElement has a target even before a matching start
     * tag.
     */
    ProvinceModel currentProvince = new ProvinceModel();
    CityModel currentCity = new CityModel();
    DistrictModel currentDistrict = new DistrictModel();

    public AreaParser() {
        allCities = AppManager.getInstance().getAllCities();
    }

    public List<ProvinceModel> getProvinces() {
        return provinces;
    }

    @Override
    public void startDocument() throws SAXException {
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        if (qName.equals("province")) {
            currentProvince = new ProvinceModel();
            // Attributes are read by position: index 0 is the name and index 1 is the postcode or
            // zipcode. SAX returns null for a missing index.
            currentProvince.setName(attributes.getValue(0));
            currentProvince.setCityList(new ArrayList<CityModel>());
        } else if (qName.equals("city")) {
            currentCity = new CityModel();
            currentCity.setName(attributes.getValue(0));
            // A city without a second attribute keeps its default postcode; a district in the same
            // case gets a null zipcode.
            if (attributes.getValue(1) != null) {
                currentCity.postcode = attributes.getValue(1);
            }
            currentCity.setDistrictList(new ArrayList<DistrictModel>());
        } else if (qName.equals("district")) {
            currentDistrict = new DistrictModel();
            currentDistrict.setName(attributes.getValue(0));
            currentDistrict.setZipcode(attributes.getValue(1));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (qName.equals("district")) {
            currentCity.getDistrictList().add(currentDistrict);

        } else if (qName.equals("city")) {
            currentProvince.getCityList().add(currentCity);
            // cityCode receives the enclosing province's name, not a code read from the XML.
            currentCity.cityCode = currentProvince.getName();
            allCities.add(currentCity);

        } else if (qName.equals("province")) {// 添加
            // A province is added at its closing tag, after all its cities have been attached.
            provinces.add(currentProvince);
        }
    }
}
