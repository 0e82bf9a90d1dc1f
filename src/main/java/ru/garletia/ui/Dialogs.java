/*
 * Builds and wires the schedule dialogs: a color palette, an add/edit form for a pair, and a
 * read-only pair view. OpenEditPairDialog reloads a stored pair from DataSourcePairs, fills the
 * form built by newInstanceEditPairDialog, and that form's positive callback reads the fields back
 * and writes to the database. The palette returns its choice through the static mColor, which is
 * set before the caller's Callable runs, so the Callable must read it then. Each database use
 * opens and closes its own DataSourcePairs.
 */
package ru.garletia.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.concurrent.Callable;

import ru.garletia.android.R;
import ru.garletia.database.DataSourcePairs;
import ru.garletia.model.PairItem;
import ru.garletia.model.enums.DaysEnum;
import ru.garletia.model.enums.TimesEnum;
import ru.garletia.model.enums.WeekTypesEnum;
import ru.garletia.ui.materialDialogs.DialogAction;
import ru.garletia.ui.materialDialogs.MaterialDialog;

public class Dialogs {

    /**
     * Full ARGB value of the last palette button tapped. It is shared by every picker dialog and
     * is meant to be read inside the callback that runs right after it is set.
     */
    static int mColor;

    /**
     * One button is made per entry, repeated values included, so the palette shows 19 buttons.
     */
    private static final int[] MATERIAL_COLORS = new int[]{
            0xFFE91E63, // Pink
            0xFFE91E63, // Pink
            0xFFF44336, // Red
            0xFFF44336, // Red
            0xFF673AB7, // Deep Purple
            0xFF3F51B5, // Indigo
            0xFF2196F3, // Blue
            0xFF00BCD4, // Cyan
            0xFF4CAF50, // Green
            0xFF8BC34A, // Light Green
            0xFF388E3C, // Dark Green
            0xFF388E3C, // Dark Green
            0xFFFFEB3B, // Yellow
            0xFFFFC107, // Amber
            0xFFFF9800, // Orange
            0xFFFF5722, // Deep Orange
            0xFF795548, // Brown
            0xFF9E9E9E, // Grey
            0xFF607D8B, // Blue Grey
    };

    /**
     * Диалоговое окно с цветовой палитрой
     * @param context
     * @param callable
     */
    public static void OpenColorPickerDialog(final Context context, final Callable<Integer> callable) {
        final MaterialDialog dialog = newInstanceColorPickerDialog(context);
        final LinearLayout layout = (LinearLayout) dialog.getCustomView().findViewById(R.id.llColorPicker);

        //Кнопки цвета
        for (int i = 0; i < MATERIAL_COLORS.length; i++) {
            ImageButton imgBtn = new ImageButton(dialog.getContext());
            imgBtn.setBackgroundColor(MATERIAL_COLORS[i]);
            layout.addView(imgBtn);
            // Index of the button's color
            imgBtn.setTag(i);
            // Each button's tag is its index into MATERIAL_COLORS, not the color itself.
            imgBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the palette first, then stores the color, then runs the callback.
                    // Exceptions from the callback are printed and dropped, so they never leave
                    // the click handler.
                    dialog.cancel();
                    // Remember the selected color
                    mColor = MATERIAL_COLORS[(int) v.getTag()];
                    try {
                        callable.call();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        dialog.show();
    }

    /**
     * Окно добавления/изменения пары
     * @param context
     * @param pair
     * @param func - колбэк по кнопки ОК
     */
    public static void OpenEditPairDialog(final Context context, PairItem _pair, Callable<Void> func) {
        PairItem pair = _pair;
        { // Получаем пару
            // A positive id marks a stored pair, and the fresh database copy replaces the
            // argument. If that row is gone, the argument is kept, so the form still opens with
            // the caller's values.
            if (pair.getId() > 0) {
                DataSourcePairs datasource = new DataSourcePairs();
                datasource.open();

                pair = datasource.get(pair.getId());

                if (datasource != null && datasource.isOpen())
                    datasource.close();

                if (pair == null)
                    pair = _pair;
            }
        }

        //Диалог
        final MaterialDialog dialog = newInstanceEditPairDialog(context, pair, func);
        // Fetched from the built dialog so the subject-name watcher below can enable or disable
        // it.
        final View btnDialogPositive = dialog.getActionButton(DialogAction.POSITIVE);
        View v = dialog.getCustomView();
        //Правила и обработчики на ввод полей
        final EditText txtSubjectName = (EditText) v.findViewById(R.id.txtAPSubjectName);
        // onPositive finds these same views again by id, so whatever is shown here is what gets
        // saved unless the user edits it.
        txtSubjectName.setText(pair.getSubjectName());
        final EditText txtShortName = (EditText) v.findViewById(R.id.txtAPShortName);
        txtShortName.setText(pair.getShortName());
        final EditText txtRoom = (EditText) v.findViewById(R.id.txtAPRoom);
        txtRoom.setText(pair.getRoom());
        final EditText txtLectureName = (EditText) v.findViewById(R.id.txtAPLectureName);
        txtLectureName.setText(pair.getLectureName());

        final Spinner spnDay = (Spinner) v.findViewById(R.id.spnAPDay);
        spnDay.setPrompt(context.getString(R.string.change_day));
        final Spinner spnTime = (Spinner) v.findViewById(R.id.spnAPTime);
        spnTime.setPrompt(context.getString(R.string.change_time));
        final Spinner spnWeekType = (Spinner) v.findViewById(R.id.spnAPWeekType);
        spnWeekType.setPrompt(context.getString(R.string.change_weekType));

        //Коллекции для спинеров
        List<String> dayList;
        List<String> timeList;
        List<String> weekTypesList;
        //Коллекции заполняются возможными значениями для спинеров из енуров
        dayList = DaysEnum.getDayList(null);
        // indexOf gives -1 when the pair's stored day text is not in the enum-derived list. The
        // same applies to the time below.
        int day = dayList.indexOf(pair.getDay());

        timeList = TimesEnum.getTimeList(null);
        int time = timeList.indexOf(pair.getTime());

        weekTypesList = WeekTypesEnum.getWeekTypeList(null);
        // Week types are stored starting at 1, spinner positions at 0. A pair with week type 2
        // selects position 1, and onPositive adds 1 back.
        int weekType = pair.getWeekType() - 1;

        ArrayAdapter<String> dayAdapter = setSpnAdapter(context, dayList);
        ArrayAdapter<String> timeAdapter = setSpnAdapter(context, timeList);
        ArrayAdapter<String> weekTypeAdapter = setSpnAdapter(context, weekTypesList);
        spnDay.setAdapter(dayAdapter);
        spnTime.setAdapter(timeAdapter);
        spnWeekType.setAdapter(weekTypeAdapter);

        spnDay.setSelection(day);
        spnTime.setSelection(time);
        spnWeekType.setSelection(weekType);

        // Color picker
        final EditText txtColor = (EditText) v.findViewById(R.id.txtAPColor);
        final ImageButton imgBtnColor = (ImageButton) v.findViewById(R.id.imgBtnAPColor);
        imgBtnColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap opens a new palette. Its callback paints this button and rewrites the
                // hex text, which also fires the txtColor watcher below and re-parses the same
                // value.
                Dialogs.OpenColorPickerDialog(context, new Callable<Integer>() {
                    @Override
                    public Integer call() throws Exception {
                        imgBtnColor.setBackgroundColor(mColor);
                        txtColor.setText(String.format("#%06X", (0xFFFFFF & mColor)));
                        return mColor;
                    }
                });
            }
        });
        int color = pair.getColor();
        imgBtnColor.setBackgroundColor(color);
        // Masking with 0xFFFFFF drops the alpha byte so exactly six hex digits print: 0xFF2196F3
        // becomes #2196F3.
        txtColor.setText(String.format("#%06X", (0xFFFFFF & color)));
        // Added after the initial setText, so filling the field does not trigger it. Typed text
        // that Color.parseColor rejects is ignored, and the button keeps its last color.
        txtColor.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                try {
                    int color = Color.parseColor(s.toString());
                    imgBtnColor.setBackgroundColor(color);
                } catch (Exception e) {
                    return;
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        // Кнопка "Добавить" становится недоступной, если не указан предмет
        btnDialogPositive.setEnabled(!pair.getSubjectName().isEmpty());
        // Runs on every edit, so clearing the name disables the positive button again and typing
        // re-enables it.
        txtSubjectName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Toggle the state of the positive button depending on whether or
                // not the title EditText is empty.

                btnDialogPositive.setEnabled(!TextUtils.isEmpty(s));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        dialog.show();
    }

    /**
     * Окно добавления/изменения пары
     * @param context
     */
    public static MaterialDialog newInstanceEditPairDialog(final Context context, PairItem pair, final Callable<Void> func) {
        // Определение добавляется или редактируется запись
        boolean edit = (pair.getId() > 0);
        // An id above zero switches the labels to the save button and the edit title; otherwise
        // the add wording stays.
        String positiveText = context.getString(R.string.add);
        String title = context.getString(R.string.add_pair);
        if (edit) {
            positiveText = context.getString(R.string.save);
            title = context.getString(R.string.edit_pair);
        }
        return new MaterialDialog.Builder(context)
                .title(title)
                .customView(R.layout.dialog_add_pair, true)
                .positiveText(positiveText)
                .neutralText(context.getString(R.string.cancel))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Reads the form back from the dialog's own custom view, so this depends
                        // on OpenEditPairDialog having used the same view ids in the same layout.
                        View v = dialog.getCustomView();
                        //Правила и обработчики на ввод полей
                        final EditText txtSubjectName = (EditText) v.findViewById(R.id.txtAPSubjectName);
                        final EditText txtShortName = (EditText) v.findViewById(R.id.txtAPShortName);
                        final EditText txtRoom = (EditText) v.findViewById(R.id.txtAPRoom);
                        final EditText txtLectureName = (EditText) v.findViewById(R.id.txtAPLectureName);
                        final Spinner spnDay = (Spinner) v.findViewById(R.id.spnAPDay);
                        final Spinner spnTime = (Spinner) v.findViewById(R.id.spnAPTime);
                        final Spinner spnWeekType = (Spinner) v.findViewById(R.id.spnAPWeekType);

                        String subjectName = txtSubjectName.getText().toString();
                        String shortName = txtShortName.getText().toString();
                        String room = txtRoom.getText().toString();
                        String lectureName = txtLectureName.getText().toString();
                        // The group is not editable in the form; it always comes from the pair
                        // passed to this builder.
                        String groupnum = pair.getGroupNum();
                        String day = spnDay.getSelectedItem().toString();
                        String time = spnTime.getSelectedItem().toString();
                        // Spinner position 0 maps back to week type 1.
                        int weekType = spnWeekType.getSelectedItemPosition() + 1;
                        ImageButton imgBtnColor = (ImageButton) v.findViewById(R.id.imgBtnAPColor);
                        // The saved color comes from the button, not the text field. The
                        // ColorDrawable set by setBackgroundColor is drawn into a 1x1 bitmap and
                        // its single pixel is read. The cast needs that background to be a
                        // ColorDrawable.
                        ColorDrawable colorDrawable = (ColorDrawable) imgBtnColor.getBackground();
                        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
                        Canvas canvas = new Canvas(bitmap);
                        colorDrawable.draw(canvas);
                        int color = bitmap.getPixel(0, 0);

                        DataSourcePairs datasource = new DataSourcePairs();
                        datasource.open();
                        PairItem newPair; // Возвращается из БД
                        boolean isOldExist = false; // Флаг существовал ли по ИД
                        // Проверка занято ли другой парой такая же дата
                        long endId = datasource.getIdByDate(groupnum, weekType, day, time);
                        newPair = new PairItem(groupnum, day, time, room, color, weekType, subjectName, shortName, lectureName);

                        // Проверка по ИД
                        if (pair.getId() > 0) {
                            // Update is chosen only if the edited pair's row still exists.
                            isOldExist = datasource.isExist(pair.getId());
                        }
                        // Если по датам находится пара, то предыдущую пару удаляем
                        if (endId > 0) {
                            datasource.delete(endId);
                            if (endId == pair.getId())
                                isOldExist = false;
                        }

                        if (isOldExist)
                            newPair = datasource.update(pair.getId(), newPair);
                        else
                            newPair = datasource.insert(newPair);
                        if (datasource != null && datasource.isOpen())
                            datasource.close();
                        // A null result from update or insert shows a toast, but func still runs
                        // below either way and its exceptions are ignored.
                        if (newPair == null)
                            Toast.makeText(context,
                                    context.getString(R.string.error_add_to_base),
                                    Toast.LENGTH_LONG).show();

                        try {
                            func.call();
                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                    }
                }).build();
    }

    /**
     * Установка адаптеров на спинеры
     * @param context
     * @param list
     * @return
     */
    public static ArrayAdapter<String> setSpnAdapter(Context context, List<String> list) {
        // The list passed in becomes the adapter's data. simple_spinner_item renders the closed
        // spinner and simple_spinner_dropdown_item renders the open list.
        ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, list);
        aAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return aAdapter;
    }

    /**
     * Просмотр пары
     */
    public static void OpenViewPairDialog(final Context context, PairItem _pair) {
        PairItem pair = _pair;
        // Получаем пару
        if (pair.getId() > 0) {
            DataSourcePairs datasource = new DataSourcePairs();
            datasource.open();
            pair = datasource.get(pair.getId());

            if (datasource != null && datasource.isOpen())
                datasource.close();
        }

        if (pair == null) {
            Toast.makeText(context, context.getString(R.string.error_loading_pair), Toast.LENGTH_LONG).show();
        } else {
            //Диалог с просмотром инфы о паре
            MaterialDialog dialog = newInstanceViewPairDialog(context);
            View v = dialog.getCustomView();
            TextView txtSubjName = (TextView) v.findViewById(R.id.txtPSSubjName);
            TextView txtRoom = (TextView) v.findViewById(R.id.txtPSRoom);
            TextView txtDay = (TextView) v.findViewById(R.id.txtPSDay);
            TextView txtTime = (TextView) v.findViewById(R.id.txtPSTime);
            TextView txtLectureName = (TextView) v.findViewById(R.id.txtPSLectureName);
            TextView txtWeekType = (TextView) v.findViewById(R.id.txtPSWeekType);

            txtSubjName.setText(pair.getSubjectName());
            txtRoom.setText(pair.getRoom());
            txtDay.setText(pair.getDay());
            txtTime.setText(pair.getTime());
            txtLectureName.setText(pair.getLectureName());
            // Week type 2 reads as the second week; any other value, including 0, reads as the
            // first.
            txtWeekType.setText(pair.getWeekType() == 2 ? context.getString(R.string.weekType_second) : context.getString(R.string.weekType_first));

            dialog.show();
        }
    }

    public static MaterialDialog newInstanceViewPairDialog(Context context) {
        // No positive or neutral text is set here, and both callbacks do nothing.
        return new MaterialDialog.Builder(context)

                .customView(R.layout.dialog_view_pair, true)
                .backgroundColorRes(R.color.sliding_menu_blue)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                    }
                }).build();
    }

    public static MaterialDialog newInstanceColorPickerDialog(Context context) {
        // Has no action text either. The palette closes through dialog.cancel() in each color
        // button's listener.
        return new MaterialDialog.Builder(context)
                .customView(R.layout.dialog_color_picker, true)
                .backgroundColorRes(R.color.sliding_menu_blue)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                    }
                }).build();
    }
}
