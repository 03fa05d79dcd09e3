/*
 * Lists scanned machines, each row showing a display name, the machine's name on a second line,
 * and two mark toggles that exclude each other. Tapping a toggle changes the MachineInfo in the
 * list directly, updates both icons and notifies one listener: the primary one if set, otherwise
 * the secondary one. The adapter keeps the list it is given, or its own empty list from the no-arg
 * constructor, and getMachines returns that same object.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.networkspeed.R;

import java.util.ArrayList;

public class RubNetworkAdapter extends BaseAdapter {
    private final String TAG = "RubNetworkAdapter";

    private ArrayList<MachineInfo> machines;
    private RubNetContract.Listener primaryListener;
    private OfflineListContract.OfflineListPresenter secondaryListener;
    /**
     * Starts true; after setDimmed(false), each bound row gives the name line the second line's
     * current text color.
     */
    private boolean dimmed = true;

    public RubNetworkAdapter() {
        machines = new ArrayList<>();
    }

    public RubNetworkAdapter(ArrayList<MachineInfo> machines) {
        this.machines = machines;
    }

    @Override
    public int getCount() {

        return machines.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        ViewHolder holder;

        // The holder is cached in the row's tag so recycled rows skip the view lookups.
        if (convertView == null && context != null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_rubnetwork_machine, null, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final MachineInfo machine = machines.get(position);
        if (!dimmed) {
            holder.nameText.setTextColor(holder.ipText.getCurrentTextColor());
        }
        holder.ipText.setText(machine.getName());
        String alias = machine.getAlias();
        String netbiosName = machine.getNetbiosName();
        String hostName = machine.getHostname();
        // "*SMBSERVER" counts as no name, like an empty string, so the fallback moves on to the
        // next source.
        boolean hasNetbios = !TextUtils.isEmpty(netbiosName) && !netbiosName.equals("*SMBSERVER");
        boolean hasHostname = !TextUtils.isEmpty(hostName) && !hostName.equals("*SMBSERVER");
        // Without an alias, the first usable value of NetBIOS name, hostname and IP is shown. With
        // an alias, it is followed in brackets by the first usable value of NetBIOS name, hostname
        // and MAC. For example, alias "Kitchen", NetBIOS "*SMBSERVER" and hostname "tv" give
        // "Kitchen ( tv )".
        if (TextUtils.isEmpty(alias)) {
            if (hasNetbios) {
                holder.nameText.setText(netbiosName);
            } else if (hasHostname) {
                holder.nameText.setText(hostName);
            } else {
                holder.nameText.setText(machine.getIp());
            }
        } else {
            if (hasNetbios) {
                holder.nameText.setText(alias + " ( " + netbiosName + " )");
            } else if (hasHostname) {
                holder.nameText.setText(alias + " ( " + hostName + " )");
            } else {
                holder.nameText.setText(alias + " ( " + machine.getMac() + " )");
            }
        }

        // 1: 熟悉, 2: 陌生, 其他: 未标记
        switch (machine.getMark()) {

        // Every mark value sets both icons, so a recycled row never keeps the previous machine's
        // mark.
        case 1:
            holder.familiarIcon.setImageResource(R.drawable.machine_mark_light_know);
            holder.strangerIcon.setImageResource(R.drawable.machine_mark_gray_blacklist);
            break;
        case 2:
            holder.strangerIcon.setImageResource(R.drawable.machine_mark_light_blacklist);
            holder.familiarIcon.setImageResource(R.drawable.machine_mark_gray_know);
            break;
        default:
            holder.familiarIcon.setImageResource(R.drawable.machine_mark_gray_know);
            holder.strangerIcon.setImageResource(R.drawable.machine_mark_gray_blacklist);
            break;
        }

        // A final copy lets the click handlers reach this row's views; the handlers are replaced
        // on every bind, so they always act on the machine now at this position.
        final ViewHolder clickHolder = holder;

        holder.strangerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap on the stranger toggle clears the mark to 0 and grays only its own
                // icon, since the familiar icon is already gray; marking as stranger also grays
                // the familiar icon.
                if (machine.getMark() == 2) {
                    machine.setMark(0);
                    clickHolder.strangerIcon.setImageResource(R.drawable.machine_mark_gray_blacklist);
                } else {
                    machine.setMark(2);
                    clickHolder.strangerIcon.setImageResource(R.drawable.machine_mark_light_blacklist);
                    clickHolder.familiarIcon.setImageResource(R.drawable.machine_mark_gray_know);
                }
                // Only one listener hears the change: the secondary one is used only when no
                // primary listener is set.
                if (primaryListener != null) {
                    primaryListener.onMachineChanged(machine);
                } else if (secondaryListener != null) {
                    secondaryListener.onMachineChanged(machine);
                }
            }
        });
        holder.familiarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the stranger handler, for mark 1.
                if (machine.getMark() == 1) {
                    machine.setMark(0);
                    clickHolder.familiarIcon.setImageResource(R.drawable.machine_mark_gray_know);
                } else {
                    machine.setMark(1);
                    clickHolder.familiarIcon.setImageResource(R.drawable.machine_mark_light_know);
                    clickHolder.strangerIcon.setImageResource(R.drawable.machine_mark_gray_blacklist);
                }
                if (primaryListener != null) {
                    primaryListener.onMachineChanged(machine);
                } else if (secondaryListener != null) {
                    secondaryListener.onMachineChanged(machine);
                }
            }
        });
       return convertView;
    }

    public ArrayList<MachineInfo> getMachines() {
        return machines;
    }

    public void setPrimaryListener(RubNetContract.Listener l) {
        primaryListener = l;
    }

    public void setSecondaryListener(OfflineListContract.OfflineListPresenter p) {
        secondaryListener = p;
    }

    public void setDimmed(boolean dimmed) {
        this.dimmed = dimmed;
    }

    class ViewHolder {
        public TextView nameText;
        public TextView ipText;
        public ImageView familiarIcon;
        public ImageView strangerIcon;
        public View familiarView;
        public View strangerView;

        ViewHolder(View view) {
            nameText = (TextView) view.findViewById(R.id.item_rubnetwork_machine_name);
            ipText = (TextView) view.findViewById(R.id.item_rubnetwork_machine_ip);
            familiarIcon = (ImageView) view.findViewById(R.id.item_rubnetwork_machine_familiar);
            strangerIcon = (ImageView) view.findViewById(R.id.item_rubnetwork_machine_stranger);
            strangerView = view.findViewById(R.id.item_rubnetwork_machine_stranger_view);
            familiarView = view.findViewById(R.id.item_rubnetwork_machine_familiar_view);
        }
    }
}
