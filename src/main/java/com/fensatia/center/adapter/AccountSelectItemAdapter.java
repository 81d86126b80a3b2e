/*
 * Lists saved login accounts, at most four, and lets each row delete its account. A delete removes
 * the name from the serialized account map in shared preferences. When write permission is granted
 * and the per-game record file exists, it also removes the name from that file's ACCOUNT entry.
 * Then it drops the row from the list it was given and refreshes.
 */
package com.fensatia.center.adapter;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensatia.center.beans.AccountBean;
import com.fensatia.center.utils.ConfigReader;
import com.fensatia.center.utils.LogUtils;
import com.fensatia.center.utils.ResourceUtil2;
import com.fensatia.center.utils.SerializeUtil;
import com.fensatia.center.utils.SpUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.List;

public class AccountSelectItemAdapter extends BaseAdapter {
    private Context context;
    private List<AccountBean> list;

    public AccountSelectItemAdapter(Context context, List<AccountBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // Row count is capped at four: a list of 6 accounts shows 4 rows, and a null list shows
        // none.
        return list == null ? 0 : list.size() > 4 ? 4 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AccountBean accountBean = list.get(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResourceUtil2.getInstance().getLayoutIdByName("gamble_login_select_item"), null);
            viewHolder = new ViewHolder();
            viewHolder.clearAccount = convertView.findViewById(ResourceUtil2.getInstance().getIdByName("gamble_login_select_account_clear"));
            viewHolder.username = convertView.findViewById(ResourceUtil2.getInstance().getIdByName("gamble_login_select_account_username"));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Position 0 is labelled as the last login, so the list must hold the most recent account
        // first.
        if (position == 0) {
            viewHolder.username.setText(accountBean.getAccountName() + " (上次登录)");
        } else {
            viewHolder.username.setText(accountBean.getAccountName());
        }

        final View finalConvertView = convertView;
        // A new listener is set on every bind, so position always refers to the row this view
        // currently shows.
        viewHolder.clearAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The file name joins the configured game id with USER.DAT under the app's
                    // files directory, so each game keeps its own record.
                    String path = context.getFilesDir().getAbsolutePath() + "/Android/data/gamble/vendor/" + ConfigReader.getParam("Gamble_GameID") + "USER.DAT";
                    LinkedHashMap<String, Object> allDatas = null;
                    // Without the record file, the accounts kept in the preferences are the ones to rewrite.
                    String accountStr = SpUtil.getString(context, SpUtil.KEY_ACCOUNT);
                    //读取文件中所有账号信息
                    Boolean isAllow = false;
                    // Before Android 6.0 the permission needs no runtime grant, so the file is
                    // always tried. From 6.0 on it is read only after WRITE_EXTERNAL_STORAGE has
                    // been granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (finalConvertView.getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            //有了权限
                            isAllow = true;
                        }
                    } else {
                        isAllow = true;
                    }
                    if (isAllow) {
                        File textFile = new File(path);
                        String fileStr = "";
                        if (textFile.exists()) {
                            InputStream is = new FileInputStream(textFile);
                            if (is != null) {
                                InputStreamReader reader = new InputStreamReader(is, "UTF-8");
                                BufferedReader bufferedReader = new BufferedReader(reader);
                                String newline;
                                // Lines are joined without their line breaks, so the serialized
                                // text must not depend on newlines.
                                while ((newline = bufferedReader.readLine()) != null) {
                                    fileStr = fileStr + newline;
                                }
                                bufferedReader.close();
                                is.close();
                            }
                            allDatas = (LinkedHashMap<String, Object>) SerializeUtil.deserialize(fileStr);
                            // When the file is read, its ACCOUNT entry replaces the value taken
                            // from preferences.
                            accountStr = (String) allDatas.get("ACCOUNT");
                        }
                    }

                    // The map is keyed by account name, and a name that is absent leaves it
                    // unchanged.
                    LinkedHashMap<String, Object> accountDatas = (LinkedHashMap<String, Object>) SerializeUtil.deserialize(accountStr);
                    if (accountDatas.containsKey(list.get(position).getAccountName())) {
                        accountDatas.remove(list.get(position).getAccountName());
                    }
                    //写入sharedPreference
                    SpUtil.putString(context, SpUtil.KEY_ACCOUNT, SerializeUtil.serialize(accountDatas));
                    // allDatas is non-null only when the file was read, so only then is the file
                    // rewritten. It is overwritten in full with the updated map.
                    if (allDatas != null) {
                        allDatas.put("ACCOUNT", SerializeUtil.serialize(accountDatas));
                        //刷到文件
                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(path, false));
                        byte[] bytes = SerializeUtil.serialize(allDatas).getBytes();
                        bos.write(bytes);
                        bos.close();
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                // The row is removed even when the storage update threw, since the catch above
                // only logs.
                list.remove(position);
                notifyDataSetChanged();
            }
        });

        return convertView;
    }


    class ViewHolder {
        ImageView clearAccount;
        TextView username;
    }
}
