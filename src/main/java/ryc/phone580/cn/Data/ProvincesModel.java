package ryc.phone580.cn.Data;

import java.util.List;

import ryc.phone580.cn.login.Region;

/**
 * Reply of the province list request, the same shape as login.CityModel.
 */
public class ProvincesModel
{
    private List<Region> list;

    public List<Region> getList() {
        return list;
    }
}
