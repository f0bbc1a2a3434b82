package eu.zensarel.ticketeasy.installation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionExtensionKt;
import com.android.digimobee.hcemobeepass.usagemodule.extensions.ExceptionType;
import com.google.android.material.tabs.TabLayout;

import eu.zensarel.ticketeasy.R;

/**
 * Tutorial built on a ViewPager over four slide layouts. After the first completed run it forwards
 * straight to InstallationActivity.
 */
public class WelcomeActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private PrefManager prefManager;
    private MyViewPagerAdapter myViewPagerAdapter;
    private ImageView btnBack, btnNext;
    private int[] layouts;

    //Methode onCreate du tutoriel, differente de walkthrough
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            prefManager = new PrefManager(this);

            // Checking for first time launch - before calling setContentView()
            if (!prefManager.isFirstTimeLaunch()) {
                // finish() does not return from onCreate, so the rest of the setup below still
                // runs.
                launchHomeScreen();
                finish();
            }
            // Making notification bar transparent
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                View decor = getWindow().getDecorView();
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }

            // Utilisation du fichier XML "activity_welcome" qui contient l'integralité du tutoriel
            setContentView(R.layout.activity_welcome);

            // Definition de toutes les variables utilisees dans notre tutoriel
            viewPager = findViewById(R.id.view_pager);
            btnBack = findViewById(R.id.btn_back);
            btnNext = findViewById(R.id.btn_next);

            // Chaque page utilise un XML different, on les déclare ici
            layouts = new int[]{
                    R.layout.activity_welcome_slide1,
                    R.layout.activity_welcome_slide2,
                    R.layout.activity_welcome_slide3,
                    R.layout.activity_welcome_slide4};

            // Calling the methods (Cf plus bas) to change status bar color
            changeStatusBarColor();

            // The adapter reads layouts, so layouts must be assigned before this point.
            myViewPagerAdapter = new MyViewPagerAdapter();
            viewPager.setAdapter(myViewPagerAdapter);

            //Changer l'état de la vue pour chaque page que l'utilisateur visite
            viewPager.addOnPageChangeListener(viewPagerPageChangeListener);

            //Afficher le path des points en bas de l'écran
            TabLayout tabLayout = findViewById(R.id.tab_layout);
            // true keeps the dots in step with later adapter changes.
            tabLayout.setupWithViewPager(viewPager, true);

            //Les boutons unique pour valider ou annuler sont appelles ici avec un onClickListener
            findViewById(R.id.i_understand).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        launchHomeScreen();
                    } catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                }
            });
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // On page 0 this asks for -1, which ViewPager clamps to 0. The button is
                        // hidden there anyway.
                        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                    } catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                }
            });

            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // For example, on index 2 of 4 this gives 3, which is below 4, so page 3
                        // opens. From index 3 it gives 4, which equals the length, so the tutorial
                        // ends.
                        int current = getItem(+1);
                        if (current < layouts.length) {
                            // On change de page manuellement grace aux flèches
                            viewPager.setCurrentItem(current);
                        } else {
                            launchHomeScreen();
                        }
                    } catch (Exception e) {
                        ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
                    }
                }
            });
            // onPageSelected does not fire for the initial page, so page 0 is set up here.
            manageArrowButtons();
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.ACTIVITY_LAUNCH);
        }
    }

    //Methode qui met à jour l'affichage des flèches et du bouton de validation selon la page en cours
    void manageArrowButtons() {
        try {
            // btnNext is not touched here and keeps whatever visibility it already had.
            if (viewPager.getCurrentItem() == 0) {
                // En première page, la flèche de retour et le bouton de validation disparaissent
                btnBack.setVisibility(View.GONE);
                findViewById(R.id.i_understand).setVisibility(View.GONE);
            } else {

                btnBack.setVisibility(View.VISIBLE);
                // On the last page (index 3 of 4) both arrows are hidden and only the validation
                // button is shown. This overrides the VISIBLE just set on btnBack.
                if (viewPager.getCurrentItem() == layouts.length - 1) {
                    // La flèche de passage à la page suivante disparait et la flèche pour valider apparait
                    btnNext.setVisibility(View.GONE);
                    btnBack.setVisibility(View.GONE);
                    findViewById(R.id.i_understand).setVisibility(View.VISIBLE);
                } else {
                    btnNext.setVisibility(View.VISIBLE);
                    findViewById(R.id.i_understand).setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
    }

    //Methode qui renvoie l'index de la page en cours décalé de i
    private int getItem(int i) {
        // There is no bounds check. For example, index 1 with +1 gives 2. Callers compare the
        // result against layouts.length.
        return viewPager.getCurrentItem() + i;
    }

    //Methode lancée à la fin du tutoriel, le marque comme vu puis lance l'activité d'installation
    private void launchHomeScreen() {
        try {
            // The flag is stored before leaving so the next launch skips the slides. finish()
            // takes the tutorial off the back stack.
            prefManager.setFirstTimeLaunch(false);
            startActivity(new Intent(this, InstallationActivity.class));
            finish();
        } catch (Exception e) {
            ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
        }
    }

    //    ViewPager.OnPageChangeListener met à jour les flèches suivant la page en cours
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // This runs for every page change, whether from a swipe or from a button.
            manageArrowButtons();
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };


    //Methode changeStatusBarColor(), on vire le gris d'origine pour faire un fond transparent
    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // This flag is required for setStatusBarColor to have any effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }
    /**
     * One page per entry in layouts, each inflated when ViewPager asks for it.
     */
    public class MyViewPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        private LayoutInflater layoutInflater;

        //Crée la vue de la page à la position donnée
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            try {
                layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // attachToRoot is false because the view is added by hand below. The returned
                // object must be that same view for isViewFromObject to match.
                View view = layoutInflater.inflate(layouts[position], container, false);
                // The tag follows the position, for example "View2" for the third slide.
                view.setTag("View" + position);
                container.addView(view);

                return view;
            } catch (Exception e) {
                ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.VIEW_INFLATE);
            }
            // After an inflate error, an empty layout object is returned instead of throwing.
            return new LinearLayout(getApplicationContext());
        }

        //Methode de récupération du nombre total de page
        @Override
        public int getCount() {
            try {
                return layouts.length;
            } catch (Exception e) {
                ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
            }
            return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // The page key is the view itself, as returned by instantiateItem.
            return view == obj;
        }

        //Retire du conteneur la vue de la page détruite
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            try {
                View view = (View) object;
                container.removeView(view);
            } catch (Exception e) {
                ExceptionExtensionKt.toTreat(e, getClass().getSimpleName(), ExceptionType.UNKNOWN);
            }
        }

        //POSITION_NONE force la recréation des pages à chaque notification de changement
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
