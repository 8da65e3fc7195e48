/*
 * Holds the selectable variants of a product and narrows them against the global stock table
 * G.productCounts and the current selections G.ColorId, G.CompanyId, G.DepotId and G.SizeId. The
 * list methods collect matches in a HashSet. These model classes keep Object identity equality, so
 * each instance appears once, in no particular order. The selections must be set before filtering,
 * for example a depot before GetColors, and colour, company and depot before GetSizes.
 */
package ir.eltevan.app.chidane.Models;

import ir.eltevan.app.chidane.library.G;

import java.util.ArrayList;
import java.util.HashSet;

public class SizeViewModel {

    public ArrayList<Size> Sizes;
    public ArrayList<SizeValue> SizeValues;
    public ArrayList<SizeOption> SizeOptions;
    public ArrayList<Color> Colors;
    public ArrayList<DistributionCompany> Companies;
    public ArrayList<ProductCount> Counts;
    public ArrayList<Depot> Depots;


    public SizeViewModel() {
        Sizes = new ArrayList<>();
        SizeValues = new ArrayList<>();
        SizeOptions = new ArrayList<>();
        Colors = new ArrayList<>();
        Companies = new ArrayList<>();
        Counts = new ArrayList<>();
        Depots = new ArrayList<>();
    }

    /**
     * True when there is at least one size, colour, company or depot to choose from; SizeValues
     * and SizeOptions are ignored.
     */
    public boolean getChoose(){
        return this.Sizes.size() > 0 || this.Colors.size() > 0 || this.Companies.size() > 0 || this.Depots.size() > 0 ;
    }

    /**
     * Companies with a positive count for the selected colour in any depot and size.
     */
    public ArrayList<DistributionCompany> GetCompanies() {
        HashSet<DistributionCompany> comps = new HashSet<>();
        for (int i = 0; i < G.productCounts.size(); i++) {
            ProductCount temp = G.productCounts.get(i);
            if (temp.ColorId == G.ColorId) {
                for (int j = 0; j < Companies.size(); j++) {
                    DistributionCompany comp = Companies.get(j);
                    if (temp.DistributionId == comp.Id && temp.Count > 0) {
                        comps.add(comp);

                    }
                }
            }
        }
        return new ArrayList<>(comps);
    }

    /**
     * Depots holding positive stock in any row, regardless of selections.
     */
    public ArrayList<Depot> GetDepots() {
        HashSet<Depot> sizei = new HashSet<>();
        for (int i = 0; i < G.productCounts.size(); i++) {
            ProductCount temp = G.productCounts.get(i);
            for (int j = 0; j < Depots.size(); j++) {
                Depot size = Depots.get(j);
                if (temp.DepotId == size.id && temp.Count > 0) {
                    sizei.add(size);

                }
            }
        }
        return new ArrayList<>(sizei);

    }

    /**
     * Example: rows (colour 3, depot 1, count 5), (colour 3, depot 1, count 0) and (colour 4,
     * depot 2, count 2) with G.DepotId 1 give only colour 3.
     */
    public ArrayList<Color> GetColors() {
        HashSet<Color> comps = new HashSet<>();
        for (int i = 0; i < G.productCounts.size(); i++) {
            ProductCount temp = G.productCounts.get(i);

            for (int j = 0; j < Colors.size(); j++) {
                Color comp = Colors.get(j);
                if (temp.ColorId == comp.Id && temp.DepotId == G.DepotId && temp.Count > 0) {
                    comps.add(comp);
                }
            }
        }
        return new ArrayList<>(comps);
    }

    /**
     * Sizes with positive stock for the selected colour, company and depot together.
     */
    public ArrayList<Size> GetSizes() {
        HashSet<Size> sizei = new HashSet<>();
        for (int i = 0; i < G.productCounts.size(); i++) {
            ProductCount temp = G.productCounts.get(i);
            if (temp.ColorId == G.ColorId && temp.DistributionId == G.CompanyId && temp.DepotId == G.DepotId) {
                for (int j = 0; j < Sizes.size(); j++) {
                    Size size = Sizes.get(j);
                    if (temp.SizeId == size.Id && temp.Count > 0) {
                        sizei.add(size);
                    }
                }
            }
        }
        return new ArrayList<>(sizei);
    }

    /**
     * Count of the first row matching all four selections, or 0 when none matches; a matching row
     * with count 0 also gives 0.
     */
    public int GetCount() {

        for (int i = 0; i < G.productCounts.size(); i++) {
            ProductCount temp = G.productCounts.get(i);
            if (temp.ColorId == G.ColorId && temp.DistributionId == G.CompanyId && temp.SizeId == G.SizeId && temp.DepotId == G.DepotId) {
                return temp.Count;
            }
        }
        return 0;
    }

    /**
     * True when the cart already holds a pin for this product with the current selections.
     */
    public static boolean checkAdded(long pid) {

        for (int i = 0; i < G.Pins.size(); i++) {
            OrderProductPin temp = G.Pins.get(i);
            if (temp.ProductId == pid && temp.ColorId == G.ColorId && temp.DistributionId == G.CompanyId && temp.SizeId == G.SizeId && temp.DepotId == G.DepotId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same match as checkAdded, returning the pin itself or null.
     */
    public static OrderProductPin GetPin(long pid) {

        for (int i = 0; i < G.Pins.size(); i++) {
            OrderProductPin temp = G.Pins.get(i);
            if (temp.ProductId == pid && temp.ColorId == G.ColorId && temp.DistributionId == G.CompanyId && temp.SizeId == G.SizeId && temp.DepotId == G.DepotId) {
                return temp;
            }
        }
        return null;
    }


    /**
     * Either branch collects every depot with positive stock, giving the same result as GetDepots.
     */
    public ArrayList<Depot> getDepots() {
        if (this.Sizes.size() == 0 && this.Colors.size() == 0 && this.Companies.size() == 0) {
            HashSet<Depot> depotsTemp = new HashSet<>();
            for (int i = 0; i < G.productCounts.size(); i++) {
                ProductCount temp = G.productCounts.get(i);
                for (int j = 0; j < Depots.size(); j++) {
                    Depot comp = Depots.get(j);
                    if (temp.DepotId == comp.id && temp.Count > 0) {
                        depotsTemp.add(comp);
                    }
                }
            }
            return new ArrayList<>(depotsTemp);
        } else {
            HashSet<Depot> depotsTemp = new HashSet<>();
            for (int i = 0; i < G.productCounts.size(); i++) {
                ProductCount temp = G.productCounts.get(i);
                for (int j = 0; j < Depots.size(); j++) {
                    Depot comp = Depots.get(j);
                    if (temp.DepotId == comp.id && temp.Count > 0) {
                        depotsTemp.add(comp);
                    }
                }
            }
            return new ArrayList<>(depotsTemp);
        }
    }


}
