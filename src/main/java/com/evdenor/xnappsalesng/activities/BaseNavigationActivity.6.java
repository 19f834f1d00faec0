package com.evdenor.xnappsalesng.activities;

import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;

import ui.anim.MenuAnimationEnum;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evdenor.xnappsalesng.khz.R;

import drawer.DrawerToggle;

import java.util.List;

import listeners.NavActionListener;
import app.logging.AppLogger;
import menu.CircleButtonType;
import menu.CircularMenuView;
import menu.MenuViewUtils;
import menu.OnMenuListener;
import menubutton.ButtonPlacement;
import menubutton.MenuButton;
import menubutton.MenuButtonBuilder;
import menubutton.TextInsideButton;
import menupiece.MenuPiece;
import menupiece.PiecePlacement;
import navigation.BaseActivity;
import app.sales.CustomerVisitDb;
import app.util.SyncState;
import app.visit.RouteVisitRepository;

public abstract class BaseNavigationActivity extends BaseActivity implements NavActionListener {

    // Constants
    public static final int TOP_MENU_ACTION_LENGTH = 2;

    // UI Components
    public DrawerToggle drawerToggle;
    public DrawerLayout drawerLayout;
    public FloatingActionButton floatingButton;
    public CircularMenuView circularMenuView;

    // Data & State
    public boolean sync_fetched = false;
    /**
     * This must be set before refreshToolbarMenu is called, because it is read without a null
     * check. An empty list adds no toolbar icons.
     */
    public List<Integer> actionIds;
    /**
     * This is static, so the cart count shown on the counter icon is shared by every instance of
     * this activity.
     */
    public static int cartIconIndex = 0;
    public TextView cartCountText;
    public String currentActivityName = "";
    public String screenName = "";
    public IntentFilter intentFilter;

    // Controllers
    public SyncState sessionState;

    public int fabActionId = 0;

    // -------------------------------------------------------------------------
    // Toolbar Menu Management
    // -------------------------------------------------------------------------

    /**
     * Refreshes the top toolbar actions based on current context.
     */
    public final void refreshToolbarMenu(boolean clearExisting) {
        // If the layout has no toolbarLayout, nothing is changed.
        RelativeLayout toolbarContainer = findViewById(R.id.toolbarLayout);
        if (toolbarContainer == null) return;

        // The first child of the toolbar is kept and every later child is removed. For example,
        // with 5 children, 4 views are removed starting at index 1.
        if (clearExisting && toolbarContainer.getChildCount() > 1) {
            toolbarContainer.removeViews(1, toolbarContainer.getChildCount() - 1);
        }

        ImageView overflowBtn = null;
        // The overflow menu appears only when there are more than TOP_MENU_ACTION_LENGTH actions.
        // It holds every action, including the two that also get their own toolbar icons below.
        if (actionIds.size() > TOP_MENU_ACTION_LENGTH) {
            RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            btnParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            btnParams.addRule(RelativeLayout.CENTER_VERTICAL);
            btnParams.setMargins(0, 0, 0, 0);

            overflowBtn = new ImageView(this);
            overflowBtn.setId(View.generateViewId());

            Drawable overflowDrawable = getResources().getDrawable(R.drawable.ic_menu_overflow);
            overflowDrawable.setTint(sessionState.queryCount);
            overflowBtn.setImageDrawable(overflowDrawable);

            toolbarContainer.addView(overflowBtn, btnParams);

            overflowBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    circularMenuView.show(false);
                }
            });
            // The menu view is created and configured once, then reused on later refreshes.
            if (circularMenuView == null) {
                circularMenuView = new CircularMenuView(this);
                circularMenuView.setBackgroundEffect(false);
                circularMenuView.setHideDuration(200L);
                circularMenuView.setShowDuration(200L);
                circularMenuView.setShadowEffect(false);
                circularMenuView.setBoomEnum(MenuAnimationEnum.PARABOLA_1);

                circularMenuView.setButtonEnum(CircleButtonType.TextInsideCircle);

                circularMenuView.setOnBoomListener(new OnMenuListener() {
                    @Override
                    public void onClicked(int index) {
                        // A menu button runs the same action as its toolbar icon.
                        onToolbarMenuItemSelected(actionIds.get(index));
                    }
                });
            } else {
                // A reused menu keeps its animation and style settings. Only its buttons are
                // dropped, so they do not pile up across refreshes.
                circularMenuView.buttonList.clear();
            }
            // A view can have only one parent, so a menu view reused from an earlier refresh is
            // detached before addView; otherwise addView throws IllegalStateException.
            if (circularMenuView.getParent() != null) {
                ((ViewGroup) circularMenuView.getParent()).removeView(circularMenuView);
            }
            // With a 0 by 0 size the menu view takes no room in the toolbar, and it is anchored at
            // the same end as the overflow button.
            RelativeLayout.LayoutParams circularParams = new RelativeLayout.LayoutParams(0, 0);
            circularParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            circularParams.addRule(RelativeLayout.CENTER_VERTICAL);
            circularParams.setMargins(0, 0, 0, 0);
            toolbarContainer.addView(circularMenuView, circularParams);
            // In this branch the list always has at least 3 entries. A count above 9 falls to the
            // nine-position layout, and the button layout below follows the same rule.
            switch (actionIds.size()) {
                case 1:
                    circularMenuView.setPiecePlaceEnum(PiecePlacement.DOT_1);
                    break;
                case 2:
                    circularMenuView.setPiecePlaceEnum(PiecePlacement.DOT_2_1);
                    break;
                case 3:
                    circularMenuView.setPiecePlaceEnum(PiecePlacement.DOT_3_1);
                    break;
                case 4:
                    circularMenuView.setPiecePlaceEnum(PiecePlacement.DOT_4_1);
                    break;
                case 5:
                    circularMenuView.setPiecePlaceEnum(PiecePlacement.DOT_5_1);
                    break;
                case 6:
                    circularMenuView.setPiecePlaceEnum(PiecePlacement.DOT_6_1);
                    break;
                case 7:
                    circularMenuView.setPiecePlaceEnum(PiecePlacement.DOT_7_1);
                    break;
                case 8:
                    circularMenuView.setPiecePlaceEnum(PiecePlacement.DOT_8_1);
                    break;
                case 9:
                default:
                    circularMenuView.setPiecePlaceEnum(PiecePlacement.DOT_9_1);
                    break;

            }
            switch (actionIds.size()) {
                case 1:
                    circularMenuView.setButtonPlaceEnum(ButtonPlacement.SC_1);
                    break;
                case 2:
                    circularMenuView.setButtonPlaceEnum(ButtonPlacement.SC_2_1);
                    break;
                case 3:
                    circularMenuView.setButtonPlaceEnum(ButtonPlacement.SC_3_1);
                    break;
                case 4:
                    circularMenuView.setButtonPlaceEnum(ButtonPlacement.SC_4_1);
                    break;
                case 5:
                    circularMenuView.setButtonPlaceEnum(ButtonPlacement.SC_5_1);
                    break;
                case 6:
                    circularMenuView.setButtonPlaceEnum(ButtonPlacement.SC_6_1);
                    break;
                case 7:
                    circularMenuView.setButtonPlaceEnum(ButtonPlacement.SC_7_1);
                    break;
                case 8:
                    circularMenuView.setButtonPlaceEnum(ButtonPlacement.SC_8_1);
                    break;
                case 9:
                default:
                    circularMenuView.setButtonPlaceEnum(ButtonPlacement.SC_9_1);
                    break;
            }
            for (int i = 0; i < actionIds.size(); i++) {
                Drawable drawableIcon = null;

                // On the two order screens, action 1 shows a counter icon built from cartIconIndex
                // instead of its fixed icon. The same rule applies to the two toolbar icons below.
                if (actionIds.get(i) == 1 && (currentActivityName.equals("OrderHomeActivity") || currentActivityName.equals("ProductListViewPagerActivity") )) {
                    drawableIcon = buildCounterDrawable(cartIconIndex);
                } else {
                    int iconRes = getMenuIconRes(actionIds.get(i));
                    drawableIcon = getResources().getDrawable(iconRes);
                }

                // A new builder is made for each action and appended to the menu's button list.
                MenuButtonBuilder buttonBuilder = new TextInsideButton.Builder();
                if (buttonBuilder.normalDrawable != drawableIcon) {
                    buttonBuilder.normalDrawable = drawableIcon;
                    MenuButton button = buttonBuilder.getButton();
                    if (button != null) {
                        button.normalDrawable = drawableIcon;
                        if (button.highlighted) {
                            button.refreshHighlightedImage();
                        } else {
                            MenuViewUtils.setImage(null, button.imageView);
                        }
                    }
                }

                int menuTxtRes = 0;
                int actionId = actionIds.get(i);
                // Resource ids are not compile-time constants, so they are checked before the switch
                if (actionId == R.id.nav_kpi_reports) {
                    menuTxtRes = R.string.MenuTxt_KPI_Report;
                } else if (actionId == R.id.nav_service_request) {
                    menuTxtRes = R.string.MenuTxt_Navigate;
                } else if (actionId == R.id.nav_task_image) {
                    menuTxtRes = R.string.MenuTxt_Task_Image;
                } else {
                    // Ids with no case leave menuTxtRes at 0. Several ids share a label: 1 and 41
                    // share Filter, 20 and 73 share End Visit, and 6 shares Navigate with
                    // nav_service_request.
                    switch (actionId) {
                        case 1:
                            menuTxtRes = R.string.MenuTxt_Filter;
                            break;
                        case 3:
                            menuTxtRes = R.string.MenuTxt_Geocode;
                            break;
                        case 4:
                            menuTxtRes = R.string.MenuTxt_Media;
                            break;
                        case 5:
                            menuTxtRes = R.string.MenuTxt_UpdatePhoto;
                            break;
                        case 6:
                            menuTxtRes = R.string.MenuTxt_Navigate;
                            break;
                        case 7:
                            menuTxtRes = R.string.MenuTxt_PreOrder;
                            break;
                        case 8:
                            menuTxtRes = R.string.MenuTxt_InviteCode;
                            break;
                        case 19:
                            menuTxtRes = R.string.MenuTxt_Add;
                            break;
                        case 20:
                        case 73:
                            menuTxtRes = R.string.MenuTxt_EndVisit;
                            break;
                        case 21:
                            menuTxtRes = R.string.MenuTxt_ShowMap;
                            break;
                        case 22:
                            menuTxtRes = R.string.MenuTxt_StartVisit;
                            break;
                        case 23:
                            menuTxtRes = R.string.MenuBtnText_Copy_So;
                            break;
                        case 24:
                            menuTxtRes = R.string.MenuBtnText_Copy_Ro;
                            break;
                        case 34:
                            menuTxtRes = R.string.MenuTxt_Edit_Customer;
                            break;
                        case 38:
                            menuTxtRes = R.string.MenuTxt_Prospect_Customer;
                            break;
                        case 40:
                            menuTxtRes = R.string.TitleText_Payment_Mode;
                            break;
                        case 41:
                            menuTxtRes = R.string.MenuTxt_Filter;
                            break;
                        case 42:
                            menuTxtRes = R.string.MenuTxt_Message;
                            break;
                        case 43:
                            menuTxtRes = R.string.LblMenu_item_Promotion;
                            break;
                        case 44:
                            menuTxtRes = R.string.LblText_CashNoColon;
                            break;
                        case 45:
                            menuTxtRes = R.string.LblText_ChequeNoColon;
                            break;
                        case 49:
                            menuTxtRes = R.string.TitleText_PO_Reference;
                            break;
                        case 50:
                            menuTxtRes = R.string.TitleText_Comment;
                            break;
                        case 51:
                            menuTxtRes = R.string.TitleText_OdrPriority;
                            break;
                        case 61:
                            menuTxtRes = R.string.TitleText_OtherItem;
                            break;
                        case 62:
                            menuTxtRes = R.string.title_activity_Special_Rate_Details;
                            break;
                        case 64:
                            menuTxtRes = R.string.lblText_Save;
                            break;
                        case 65:
                            menuTxtRes = R.string.TitleText_AddDocuments;
                            break;
                        case 66:
                            menuTxtRes = R.string.title_assets;
                            break;
                        case 67:
                            menuTxtRes = R.string.title_SpotDicount;
                            break;
                        case 68:
                            menuTxtRes = R.string.title_shipToLoc;
                            break;
                        case 69:
                            menuTxtRes = R.string.title_Division;
                            break;
                        case 70:
                            menuTxtRes = R.string.Chat_LblText_ClearAll;
                            break;
                        case 72:
                            menuTxtRes = R.string.title_sync;
                            break;
                        case 74:
                            menuTxtRes = R.string.MenuTxt_Stock_Agreement;
                            break;
                        case 75:
                            menuTxtRes = R.string.QPSEnrollment;
                            break;
                        case 77:
                            menuTxtRes = R.string.LblText_Sample_Order;
                            break;
                        case 78:
                            menuTxtRes = R.string.Menu_Txt_MMT;
                            break;
                        case 79:
                            menuTxtRes = R.string.LblText_startday;
                            break;
                        case 80:
                            menuTxtRes = R.string.MenuTxt_ReGeocode;
                            break;
                        case 81:
                            menuTxtRes = R.string.MenuTxt_Refresh;
                            break;
                    }
                }

                if (buttonBuilder.textRes != menuTxtRes) {
                    buttonBuilder.textRes = menuTxtRes;
                    MenuButton button = buttonBuilder.getButton();
                    if (button != null) {
                        button.textRes = menuTxtRes;
                        if (button.highlighted) {
                            button.refreshHighlightedText();
                        } else {
                            button.refreshNormalText();
                        }
                    }
                }

                int buttonColor = sessionState.rowLimit;
                if (buttonBuilder.buttonColor != buttonColor) {
                    buttonBuilder.buttonColor = buttonColor;
                    MenuButton button = buttonBuilder.getButton();
                    if (button != null) {
                        button.buttonColor = buttonColor;
                        CircleButtonType buttonType = button.buttonType;
                        // The three circle button types take the circle color, and every other
                        // type takes the shape color.
                        if (buttonType != CircleButtonType.SimpleCircle
                                && buttonType != CircleButtonType.TextInsideCircle
                                && buttonType != CircleButtonType.TextOutsideCircle) {
                            button.applyShapeColor();
                        } else {
                            button.applyCircleColor();
                        }
                    }
                }

                // getDimension returns pixels as a float, and the int cast drops the fraction. For
                // example, 10.5 px becomes 10.
                Rect imagePadding = new Rect((int) getResources()
                        .getDimension(R.dimen.padding_img_cicularmenu),
                        (int) getResources().getDimension(R.dimen.padding_img_cicularmenu),
                        (int) getResources().getDimension(R.dimen.padding_img_cicularmenu),
                        (int) getResources().getDimension(R.dimen.padding_img_cicularmenu));
                if (buttonBuilder.imagePadding != imagePadding) {
                    buttonBuilder.imagePadding = imagePadding;
                    MenuButton button = buttonBuilder.getButton();
                    if (button != null) {
                        button.imagePadding = imagePadding;
                        View imageView = button.imageView;
                        if (imageView != null) {
                            imageView.setPadding(imagePadding.left, imagePadding.top, imagePadding.right, imagePadding.bottom);
                        }
                    }
                }

                int textColor = sessionState.progressPercent;
                if (buttonBuilder.textColor != textColor) {
                    buttonBuilder.textColor = textColor;
                    MenuButton button = buttonBuilder.getButton();
                    if (button != null) {
                        button.textColor = textColor;
                        if (button.highlighted) {
                            button.refreshHighlightedText();
                        } else {
                            button.refreshNormalText();
                        }
                    }
                }

                int pieceColor = sessionState.progressPercent;
                Integer currentPieceColor = buttonBuilder.pieceColor;
                // pieceColor may be null on a builder that has never been colored, and then it is
                // always assigned.
                if (currentPieceColor == null || currentPieceColor.intValue() != pieceColor) {
                    buttonBuilder.pieceColor = pieceColor;
                    MenuButton button = buttonBuilder.getButton();
                    if (button != null) {
                        button.pieceColor = pieceColor;
                    }
                    MenuPiece piece = buttonBuilder.piece;
                    if (piece != null) {
                        piece.setColor(pieceColor);
                    }
                }

                // rebuild runs after each button is added, so a menu with 5 actions is rebuilt 5
                // times in one refresh.
                circularMenuView.buttonList.add(buttonBuilder);
                circularMenuView.rebuild();

            }

        }

        ImageView btn1;
        if (actionIds.size() > 0) {
            RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            btnParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // The right margin is in pixels and spaces each icon 20 px from its right-hand
            // neighbour.
            btnParams.setMargins(0, 0, 20, 0);

            btn1 = new ImageView(this);
            Drawable icon = null;

            if (actionIds.get(0) == 1 && (currentActivityName.equals("OrderHomeActivity") || currentActivityName.equals("ProductListViewPagerActivity") )) {
                icon = buildCounterDrawable(cartIconIndex);
            } else {
                int iconRes = getMenuIconRes(actionIds.get(0));
                icon = getResources().getDrawable(iconRes);
            }

            btn1.setImageDrawable(icon);

            btn1.setId(View.generateViewId());
            // This test must match the one that creates overflowBtn (more than
            // TOP_MENU_ACTION_LENGTH actions), because overflowBtn is null otherwise. With an
            // overflow button the first action sits to its left; without one it is flush right.
            if (actionIds.size() > 2)
                btnParams.addRule(RelativeLayout.LEFT_OF, overflowBtn.getId());
            else
                btnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            toolbarContainer.addView(btn1, btnParams);
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is read when the click happens, so the action comes from whatever
                    // list actionIds holds at that time, not the list used to build the icon.
                    onToolbarMenuItemSelected(actionIds.get(0));
                }
            });

        } else {
            btn1 = null;
        }

        if (actionIds.size() > 1) {
            RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            btnParams.addRule(RelativeLayout.CENTER_VERTICAL);
            btnParams.setMargins(0, 0, 20, 0);
            ImageView btn2 = new ImageView(this);

            Drawable icon = null;

            if (actionIds.get(1) == 1 && (currentActivityName.equals("OrderHomeActivity") || currentActivityName.equals("ProductListViewPagerActivity") )) {
                icon = buildCounterDrawable(cartIconIndex);
            } else {
                int iconRes = getMenuIconRes(actionIds.get(1));
                icon = getResources().getDrawable(iconRes);
            }

            btn2.setImageDrawable(icon);
            btn2.setId(View.generateViewId());
            // btn1 is always set here, since any list with more than one action also passed the
            // size check above. The second action sits to the left of the first, so the order from
            // right to left is overflow, action 0, action 1.
            btnParams.addRule(RelativeLayout.LEFT_OF, btn1.getId());

            toolbarContainer.addView(btn2, btnParams);
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onToolbarMenuItemSelected(actionIds.get(1));
                }
            });
        }

    }

    /**
     * Picks the floating button's action from the visit's flow type and the current screen, then
     * applies the image. For flow type 2 and 4, the screen name wins over the visit state. A flow
     * type with no case leaves fabActionId unchanged but still calls setFabImage. An exception,
     * such as a missing current visit, is logged, and setFabImage is then skipped.
     */
    public final void setFabIcon() {

        try {
            switch (sessionState.currentVisit.flowType) {
                case 0:
                    fabActionId = 22;
                    break;
                case 1:
                    if (currentActivityName.equals("ReturnDamageActivity")) {
                        fabActionId = 27;
                    } else {
                        fabActionId = 15;
                    }
                    break;
                case 2:
                    if (CustomerVisitDb.visitState == 0)
                        fabActionId = 22;
                    if (currentActivityName.equals("ReturnDescriptionActivity"))
                        fabActionId = 25;
                    else if (currentActivityName.equals("ReturnDamageActivity")) {
                        fabActionId = 27;
                    } else if (CustomerVisitDb.visitState == 0) {
                        fabActionId = 22;
                    } else {
                        fabActionId = 26;

                    }
                    break;
                case 4:
                    if (currentActivityName.equals("ReturnDamageActivity")) {
                        fabActionId = 27;
                    } else
                        if (CustomerVisitDb.visitState == 0) {
                        fabActionId = 22;
                    } else {
                        fabActionId = 26;

                    }
                    break;
            }
            setFabImage();


        } catch (Exception ex) {
            AppLogger.logException("setFabIcon", ex, "CustomerHomeActivity", true);

        }
    }

    /**
     * Updates the cart badge next to the floating button. Only flow type 2 with a nonzero
     * visitState reads the held-order item count, and errors are logged rather than thrown.
     */
    public final void showCartCount() {
        try {
            // With no current visit the badge is left as it is.
            if (sessionState.currentVisit != null) {
                long count = 0;
                if (sessionState.currentVisit.flowType != 0) {
                    if (sessionState.currentVisit.flowType == 2) {
                        if (CustomerVisitDb.visitState != 0) {
                            // A new repository is opened on every call to read the count for this
                            // customer.
                            RouteVisitRepository db = new RouteVisitRepository(this);
                            count = db.getHeldOrderItemCount(sessionState.currentVisit.customerId);
                            AppLogger.trace("Cart Count:" + count, "BaseNavigation", 2, "TRACE", false);

                            // A positive count is shown only when the floating action is 15 or 26
                            // and the button is visible. Otherwise the badge keeps its previous
                            // text and visibility. A count of 0 or less clears and hides it.
                            if (count > 0) {
                                if (fabActionId == 15 || fabActionId == 26) {
                                    if (floatingButton.getVisibility() == View.VISIBLE) {
                                        cartCountText.setVisibility(View.VISIBLE);
                                        cartCountText.setText(String.valueOf(count));
                                    }
                                }
                            } else {
                                cartCountText.setText("");
                                cartCountText.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("showCartCount", ex, "BaseNavigation", true);
        }
    }
}
